/*
 * Requests a Telegram Stars invoice for a tariff from the API, authorized by the token; every call
 * sends a fresh random UUID as the external payment id.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.CreateTelegramStarsPaymentRequest
import com.dorvanix.vpnapp.api.dto.TelegramStarsInvoiceResponse
import java.util.UUID

suspend fun createTelegramStarsInvoice(token: String, tariffId: String): TelegramStarsInvoiceResponse =
    ApiClient.authApi.createTelegramStarsInvoice(
        token,
        CreateTelegramStarsPaymentRequest(
            tariffId = tariffId,
            externalPaymentId = UUID.randomUUID().toString()
        )
    )
