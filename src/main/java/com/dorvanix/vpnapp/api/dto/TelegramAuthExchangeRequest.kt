package com.dorvanix.vpnapp.api.dto

/**
 * Тело запроса обмена одноразового токена из Telegram-ссылки на токены приложения.
 */
data class TelegramAuthExchangeRequest(
    val token: String,
)
