/*
 * Server entry where only id is non-null; the other fields may be absent.
 */
package com.dorvanix.vpnapp.api.dto

data class AvailableVpnServerResponse(
    val id: String,
    val name: String?,
    val country: String?,
    val host: String?,
    val status: String?,
)
