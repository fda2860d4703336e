/*
 * Holds a peer's keys, addresses, DNS, endpoint and server details as one value, every field
 * nullable.
 */
package com.dorvanix.vpnapp.api.dto

/**
 * Only assignedIp lacks a default, so a caller must always pass it, even as null.
 */
data class PeerResponse(
    val id: String? = null,
    val publicKey: String? = null,
    val privateKey: String? = null,
    val presharedKey: String? = null,
    val address: String? = null,
    val dns: String? = null,
    val endpoint: String? = null,
    val serverId: String? = null,
    val serverName: String? = null,
    val countryCode: String? = null,
    val assignedIp: String?,
    val status: String? = null
)
