/*
 * Holds a peer's server, endpoint, status, load metrics and config text as one value; every field
 * may be null.
 */
package com.dorvanix.vpnapp.api.dto

/**
 * No parameter has a default, so a caller must pass all fifteen, nulls included.
 */
data class PeerConfigResponse(
    val peerId: String?,
    val serverId: String?,
    val serverName: String?,
    val countryCode: String?,
    val externalIp: String?,
    val endpoint: String?,
    val assignedIp: String?,
    val peerStatus: String?,
    val healthStatus: String?,
    val pingMs: Double?,
    val currentLoad: Int?,
    val cpuLoadPercent: Double?,
    val memoryLoadPercent: Double?,
    val activePeersCount: Int?,
    val config: String?
)
