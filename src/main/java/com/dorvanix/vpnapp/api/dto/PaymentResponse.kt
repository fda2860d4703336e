/*
 * Describes one payment record: only id and provider are required, and every other field defaults
 * to null.
 */
package com.dorvanix.vpnapp.api.dto

/**
 * providerPayload stays a raw string here, and PaymentPayloadParser.parse turns it into a
 * PaymentProviderPayload.
 */
data class PaymentResponse(
    val id: String,
    val userId: String? = null,
    val userEmail: String? = null,
    val provider: String,
    val tariffId: String? = null,
    val tariffCode: String? = null,
    val tariffName: String? = null,
    val externalPaymentId: String? = null,
    val paymentUrl: String? = null,
    val providerStatus: String? = null,
    val providerPayload: String? = null,
    val amount: String? = null,
    val currency: String? = null,
    val status: String? = null,
    val paidAt: String? = null,
    val createdAt: String? = null
)
