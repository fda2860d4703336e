/*
 * Submits a payment request built from the tariff id and provider, authorized by the token, and
 * returns the API's payment.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.CreatePaymentRequest
import com.dorvanix.vpnapp.api.dto.PaymentResponse

suspend fun createPayment(token: String, tariffId: String, provider: String): PaymentResponse =
    ApiClient.authApi.createPayment(token, CreatePaymentRequest(tariffId, provider))
