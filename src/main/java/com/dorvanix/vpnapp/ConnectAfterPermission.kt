/*
 * Runs a WireGuard connect for MainActivity and keeps its shared flags current:
 * isVpnOperationRunning is set for the whole call, and vpnConnectionState moves from CONNECTING to
 * CONNECTED or CONNECT_ERROR. The network work runs on the IO dispatcher, where it drops any old
 * tunnel and pauses before connecting.
 */
package com.dorvanix.vpnapp

import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.connectAfterPermission(config: String) {
    isVpnOperationRunning = true
    try {
        vpnConnectionState = VpnConnectionUiState.CONNECTING
        withContext(Dispatchers.IO) {
            val manager = wireGuardManager
            try { manager.disconnect() } catch (_: Throwable) {}
            delay(800)
            Log.d("VPN_CONNECT", "WireGuard connect after permission command sent")
            manager.connect(config)
        }
        // Reached only if connect returned normally; any other Exception than a cancellation
        // instead sets CONNECT_ERROR and shows a toast.
        vpnConnectionState = VpnConnectionUiState.CONNECTED
    } catch (error: CancellationException) {
        // Rethrown so that cancelling the coroutine is not reported as a connect error.
        throw error
    } catch (error: Exception) {
        vpnConnectionState = VpnConnectionUiState.CONNECT_ERROR
        Log.e("VPN_APP", "WireGuard connect after permission failed", error)
        Toast.makeText(
            this,
            getString(R.string.toast_connect_failed, error.message.orEmpty()),
            Toast.LENGTH_LONG,
        ).show()
    } finally {
        // Cleared on success, error or cancellation alike.
        isVpnOperationRunning = false
    }
}
