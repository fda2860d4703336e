package com.dorvanix.vpnapp.api.dto

/**
 * Тело запроса обновления токенов.
 */
data class RefreshTokenRequest(
    val refreshToken: String,
)
