/*
 * Fetches the peer configuration for the given token through ApiClient.authApi.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.PeerConfigResponse

suspend fun getPeerConfig(token: String): PeerConfigResponse =
    ApiClient.authApi.getPeerConfig(token)
