/*
 * While the VPN is connected with a non-blank config, refreshes runtime status once with true,
 * then repeatedly with false.
 */
package com.dorvanix.vpnapp

import com.dorvanix.vpnapp.auth.AuthState
import kotlinx.coroutines.delay

suspend fun pollRuntimeStatus(activity: MainActivity, state: AuthState) {
    if (activity.vpnConnectionState != VpnConnectionUiState.CONNECTED) {
        return // Don't poll if not connected
    }
    // Callers must pass an Authorized state here; any other state makes this cast throw.
    val authState = state as AuthState.Authorized
    val config = authState.cabinet.vpn?.config
    if (config.isNullOrBlank()) {
        return
    }

    activity.authViewModel.refreshRuntimeStatus(true)
    // Six rounds of 5 s each add about 30 s of follow-up refreshes.
    repeat(6) {
        delay(5_000)
        activity.authViewModel.refreshRuntimeStatus(false)
    }
}
