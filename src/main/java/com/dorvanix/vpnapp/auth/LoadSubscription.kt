/*
 * Fetches the caller's subscription through ApiClient.authApi, passing the given token.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.SubscriptionResponse

suspend fun loadSubscription(token: String): SubscriptionResponse =
    ApiClient.authApi.getMySubscription(token)
