/*
 * Asks the API to create a peer, passing the given token.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.PeerResponse

suspend fun createPeer(token: String): PeerResponse =
    ApiClient.authApi.createPeer(token)
