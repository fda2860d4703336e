package com.dorvanix.vpnapp.api.dto

/**
 * Describes a tariff's name, plan, price and currency, Stars and TON amounts, duration and active
 * flag; every field defaults to null.
 */
data class TariffResponse(
    val id: String? = null,
    val name: String? = null,
    val planType: String? = null,
    val price: String? = null,
    val currency: String? = null,
    val telegramStarsAmount: Int? = null,
    val tonAmount: String? = null,
    val durationDays: Int? = null,
    val active: Boolean? = null
)
