/*
 * Returns the activity's view-model store, fetched anew on each invocation.
 */
package com.dorvanix.vpnapp

import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val activity: androidx.activity.ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
