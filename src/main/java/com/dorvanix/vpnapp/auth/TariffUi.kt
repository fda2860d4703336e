/*
 * Display-ready tariff entry with preformatted price and duration text; plan type may be absent.
 */
package com.dorvanix.vpnapp.auth

data class TariffUi(
    val id: String,
    val name: String,
    val planType: String?,
    val priceText: String,
    val durationText: String
)
