/*
 * Request body that carries only a pairing token for confirmation.
 */
package com.dorvanix.vpnapp.api.dto

data class DesktopPairingConfirmRequest(
    val pairingToken: String,
)
