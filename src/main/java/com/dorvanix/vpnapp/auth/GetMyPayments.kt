/*
 * Fetches the payment list from the API's my-payments call using the token.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.PaymentResponse

suspend fun getMyPayments(token: String): List<PaymentResponse> =
    ApiClient.authApi.getMyPayments(token)
