/*
 * Maps the optional JSON fields of a payment provider payload into one object whose wallet address
 * may arrive under either of two keys.
 */
package com.dorvanix.vpnapp.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentProviderPayload(
    @Json(name = "provider") val provider: String? = null,
    @Json(name = "paymentId") val paymentId: String? = null,
    @Json(name = "walletAddress") val walletAddress: String? = null,
    @Json(name = "address") val address: String? = null,
    @Json(name = "network") val network: String? = null,
    @Json(name = "amount") val amount: String? = null,
    @Json(name = "currency") val currency: String? = null
) {
    /**
     * Prefers walletAddress and falls back to address only when walletAddress is null, so a blank
     * walletAddress still wins over a filled address.
     */
    fun resolvedWalletAddress(): String? = walletAddress ?: address
}
