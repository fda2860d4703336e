package com.dorvanix.vpnapp.api.dto

/**
 * Тело запроса на создание платежа.
 */
data class CreatePaymentRequest(
    val tariffId: String,
    val provider: String,
)
