/*
 * Request that sends a pairing code with a client device id that may be null.
 */
package com.dorvanix.vpnapp.api.dto

data class ExchangeDevicePairingCodeRequest(
    val code: String,
    val clientDeviceId: String?
)
