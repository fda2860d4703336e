package com.dorvanix.vpnapp.api.dto

/**
 * Тело запроса подтверждения оплаты Telegram Stars.
 */
data class ConfirmTelegramStarsPaymentRequest(
    val payload: String,
    val telegramPaymentChargeId: String? = null,
    val providerPaymentChargeId: String? = null,
    val currency: String? = null,
    val totalAmount: Int? = null,
)
