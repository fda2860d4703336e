/*
 * Supplies view-model creation extras, preferring the caller's producer and otherwise falling back
 * to the activity's default extras.
 */
package com.dorvanix.vpnapp

import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val activity: androidx.activity.ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
