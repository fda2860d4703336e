package com.dorvanix.vpnapp.telegramproxy

/**
 * pingMs is set only after a successful TCP check; key() is what de-duplication compares.
 */
data class TelegramProxy(
    val server: String,
    val port: Int,
    val secret: String,
    val pingMs: Long? = null,
) {
    fun key(): String = "$server:$port:$secret"

    fun toTelegramDeepLink(): String = "tg://proxy?${query()}"

    fun toTelegramWebUrl(): String = "https://t.me/proxy?${query()}"

    private fun query(): String = "server=$server&port=$port&secret=$secret"
}
