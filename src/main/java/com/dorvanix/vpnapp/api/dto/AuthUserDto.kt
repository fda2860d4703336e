/*
 * User details in an auth reply; every field is nullable and defaults to null.
 */
package com.dorvanix.vpnapp.api.dto

data class AuthUserDto(
    val id: String? = null,
    val email: String? = null,
    val role: String? = null
)
