/*
 * Returns the API's peer response for the given token.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.PeerResponse

suspend fun getMyPeer(token: String): PeerResponse =
    ApiClient.authApi.getMyPeer(token)
