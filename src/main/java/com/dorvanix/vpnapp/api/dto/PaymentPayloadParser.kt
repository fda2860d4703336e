/*
 * Turns a raw provider payload string into a PaymentProviderPayload through one Moshi adapter,
 * which is built once and shared by every call to parse.
 */
package com.dorvanix.vpnapp.api.dto

import com.squareup.moshi.Moshi

object PaymentPayloadParser {
    private val moshi = Moshi.Builder().build()
    private val adapter = moshi.adapter(PaymentProviderPayload::class.java)

    fun parse(providerPayload: String?): PaymentProviderPayload? {
        if (providerPayload.isNullOrBlank()) {
            return null
        }

        // Malformed or mismatched JSON makes fromJson throw, and runCatching turns any such
        // failure into null, so callers get null for both blank and unreadable input.
        return runCatching { adapter.fromJson(providerPayload) }
            .getOrNull()
    }
}
