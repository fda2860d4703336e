/*
 * Returns the activity's default view-model factory, read on each invocation rather than at
 * construction.
 */
package com.dorvanix.vpnapp

class ActivityViewModelFactoryProducer(private val activity: androidx.activity.ComponentActivity) : () -> androidx.lifecycle.ViewModelProvider.Factory {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
