package com.dorvanix.vpnapp

import android.util.Log
import com.dorvanix.vpnapp.auth.AuthState
import kotlinx.coroutines.delay

internal suspend fun MainActivity.reconnectAfterServerChange(authState: AuthState) {
    // The caller must pass Authorized; any other state throws ClassCastException.
    val config = (authState as AuthState.Authorized).cabinet.vpn?.config
    Log.d(
        "ACMEVPN_LOCATION_SWITCH",
        "reconnect effect. shouldReconnect=$shouldReconnectAfterServerChange, hasConfig=${!config.isNullOrBlank()}, status=$vpnConnectionState, isVpnOperationRunning=$isVpnOperationRunning",
    )
    if (shouldReconnectAfterServerChange && !config.isNullOrBlank() && !isVpnOperationRunning && vpnConnectionState == VpnConnectionUiState.DISCONNECTED) {
        Log.d("ACMEVPN_LOCATION_SWITCH", "reconnect effect started connectWireGuard")
        delay(300)
        // Cleared after the delay: the flag is a key of the calling effect, so clearing it earlier
        // cancelled this effect during the delay and the reconnect never happened.
        shouldReconnectAfterServerChange = false
        connectWireGuard(config)
    }
}
