/*
 * Confirms a desktop pairing with the API, authorizing with the user's token; the view-model
 * extension skips blank pairing tokens and goes through authRepository.
 */
package com.dorvanix.vpnapp.auth

import android.util.Log
import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.DesktopPairingConfirmRequest

suspend fun confirmDesktopPairing(token: String, pairingToken: String) {
    ApiClient.authApi.confirmDesktopPairing(
        authorization = token,
        request = DesktopPairingConfirmRequest(pairingToken)
    )
}

internal suspend fun AuthViewModel.confirmDesktopPairing(pairingToken: String) {
    if (pairingToken.isBlank()) {
        Log.w("DRATAZO_DESKTOP_PAIRING", "Desktop pairing token is blank")
        return
    }

    // Failures are only logged, never rethrown, so callers cannot tell success from failure.
    try {
        authRepository.confirmDesktopPairing(pairingToken)
        Log.d("DRATAZO_DESKTOP_PAIRING", "Desktop pairing confirmed successfully")
    } catch (error: Exception) {
        Log.e("DRATAZO_DESKTOP_PAIRING", "Desktop pairing confirm failed", error)
    }
}
