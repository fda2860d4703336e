/*
 * Fetches the list of available VPN servers from the API, passing the token through unchanged.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.AvailableVpnServerResponse

suspend fun getAvailableServers(token: String): List<AvailableVpnServerResponse> =
    ApiClient.authApi.getAvailableServers(token)
