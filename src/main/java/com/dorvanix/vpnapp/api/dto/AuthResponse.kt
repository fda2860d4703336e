/*
 * Auth reply: both tokens are required, token type and user are optional.
 */
package com.dorvanix.vpnapp.api.dto

data class AuthResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String? = null,
    val user: AuthUserDto? = null
)
