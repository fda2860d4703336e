/*
 * Forwards the token to the API's payment check and returns the resulting list of payments.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.PaymentResponse

suspend fun checkMyPayments(token: String): List<PaymentResponse> =
    ApiClient.authApi.checkMyPayments(token)
