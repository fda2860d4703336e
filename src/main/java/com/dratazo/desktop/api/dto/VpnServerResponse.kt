/*
 * Wraps a deserialized VPN server record, where only id is required, and derives Russian UI labels
 * from it; displayStatus builds on isAvailable and appends load and ping only when present.
 */
package com.dratazo.desktop.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VpnServerResponse(
    val id: String,
    val name: String? = null,
    val country: String? = null,
    val city: String? = null,
    val status: String? = null,
    val active: Boolean? = null,
    val loadPercent: Int? = null,
    val pingMs: Long? = null,
) {
    fun isAvailable(): Boolean {
        if (active == false) return false
        // A null status counts as online; any other value but ONLINE, compared case-insensitively,
        // makes the server unavailable.
        if (status != null && !status.equals("ONLINE", ignoreCase = true)) return false
        return true
    }

    fun displayName(): String {
        // Unknown codes show as given; e.g. "de" with city "Berlin" gives "Германия · Berlin".
        val countryLabel = when ((country ?: "").uppercase()) {
            "NL" -> "Нидерланды"
            "DE" -> "Германия"
            "SE" -> "Швеция"
            "FI" -> "Финляндия"
            "AT" -> "Австрия"
            "RU" -> "Россия"
            else -> country ?: "Локация"
        }
        // Only a null city falls back to name; a blank city leaves the country label alone.
        val cityLabel = city ?: name
        return if (!cityLabel.isNullOrBlank()) "$countryLabel · $cityLabel" else countryLabel
    }

    /**
     * E.g. available, load 40, ping 25 gives "доступен · нагрузка 40% · 25 мс".
     */
    fun displayStatus(): String {
        val parts = mutableListOf<String>()
        parts += if (isAvailable()) "доступен" else "недоступен"
        if (loadPercent != null) parts += "нагрузка ${loadPercent}%"
        if (pingMs != null) parts += "$pingMs мс"
        return parts.joinToString(" · ")
    }
}
