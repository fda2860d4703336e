/*
 * Response to a pairing-code exchange, in which the tokens, ids and config may each be null.
 */
package com.dorvanix.vpnapp.api.dto

data class DevicePairingExchangeResponse(
    val accessToken: String?,
    val refreshToken: String?,
    val deviceId: String?,
    val peerId: String?,
    val config: String?,
)
