/*
 * Holds one peer's runtime state: server, endpoint, assigned IP, handshake timing, received and
 * sent byte counts, and a user message.
 */
package com.dorvanix.vpnapp.api.dto

data class PeerRuntimeStatusResponse(
    val serverName: String?,
    val endpoint: String?,
    val assignedIp: String?,
    val peerStatus: String?,
    val handshakeStatus: String?,
    val latestHandshakeAt: String?,
    val latestHandshakeAgoSeconds: Long?,
    val rxBytes: Long?,
    val txBytes: Long?,
    val userMessage: String?
)
