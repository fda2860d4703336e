package com.dorvanix.vpnapp.api.dto

/**
 * Holds a payment invoice's id, text, payload, currency and amount; no field has a default, so all
 * six must be passed.
 */
data class TelegramStarsInvoiceResponse(
    val paymentId: String?,
    val title: String?,
    val description: String?,
    val payload: String?,
    val currency: String?,
    val amount: Int?
)
