/*
 * Request body for creating a payment, with provider defaulting to "TELEGRAM_STARS".
 */
package com.dorvanix.vpnapp.api.dto

data class CreateTelegramStarsPaymentRequest(
    val provider: String = "TELEGRAM_STARS",
    val tariffId: String,
    val externalPaymentId: String,
)
