package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.DesktopPairingConfirmRequest

/**
 * Any result of the call is dropped; only thrown exceptions reach the caller.
 */
suspend fun confirmDesktopPairing(token: String, pairingToken: String) {
    ApiClient.authApi.confirmDesktopPairing(
        token = token,
        request = DesktopPairingConfirmRequest(pairingToken)
    )
}
