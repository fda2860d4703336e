/*
 * Holds a peer's connection config alongside server location, addresses, status and measured
 * health; every field is optional and defaults to null.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.dto.PeerResponse

data class VpnInfo(
    val peer: PeerResponse? = null,
    val config: String? = null,
    val serverName: String? = null,
    val countryCode: String? = null,
    val assignedIp: String? = null,
    val externalIp: String? = null,
    val endpoint: String? = null,
    val peerStatus: String? = null,
    val healthStatus: String? = null,
    val pingMs: Double? = null,
    val currentLoad: Int? = null
)
