/*
 * Carries a user's id, email and role; every field is nullable and defaults to null.
 */
package com.dorvanix.vpnapp.api.dto

data class MeResponse(
    val id: String? = null,
    val email: String? = null,
    val role: String? = null
)
