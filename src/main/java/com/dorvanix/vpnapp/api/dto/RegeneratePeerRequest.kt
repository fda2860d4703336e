package com.dorvanix.vpnapp.api.dto

/**
 * Carries an optional country code and server id, each defaulting to null.
 */
data class RegeneratePeerRequest(
    val countryCode: String? = null,
    val serverId: String? = null
)
