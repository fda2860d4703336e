package com.dorvanix.vpnapp.api.dto

/**
 * Holds a subscription's status, plan type and expiry, each defaulting to null.
 */
data class SubscriptionResponse(
    val status: String? = null,
    val planType: String? = null,
    val expiresAt: String? = null
)
