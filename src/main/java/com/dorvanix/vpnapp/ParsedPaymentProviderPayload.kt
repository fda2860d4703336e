/*
 * Carries six payment fields parsed from a provider payload, each nullable.
 */
package com.dorvanix.vpnapp

internal data class ParsedPaymentProviderPayload(
    val walletAddress: String?,
    val network: String?,
    val amount: String?,
    val currency: String?,
    val comment: String?,
    val paymentLink: String?
)
