/*
 * Moves the VPN to another server by flagging a pending reconnect, silently dropping the current
 * WireGuard tunnel, pausing, then selecting the server and requesting a regenerated config.
 */
package com.dorvanix.vpnapp

import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun switchLocationAndReconnect(activity: MainActivity, serverId: String) {
    try {
        Log.d("DRATAZO_LOCATION_SWITCH", "switch coroutine started. serverId=$serverId")
        // Only cancellation resets this flag; an ordinary failure below leaves it set.
        activity.shouldReconnectAfterServerChange = true
        Log.d("DRATAZO_LOCATION_SWITCH", "before silent disconnect. status=${activity.vpnConnectionState} ")
        activity.disconnectWireGuardSilently()
        Log.d("DRATAZO_LOCATION_SWITCH", "after silent disconnect. status=${activity.vpnConnectionState} ")
        delay(800)
        Log.d("DRATAZO_LOCATION_SWITCH", "before selectServer. serverId=$serverId")

        activity.authViewModel.selectServer(serverId)
        Log.d("DRATAZO_LOCATION_SWITCH", "after selectServer. before regenerateVpn. serverId=$serverId")

        activity.authViewModel.regenerateVpn(serverId)
        Log.d("DRATAZO_LOCATION_SWITCH", "after regenerateVpn call. serverId=$serverId")
    } catch (error: CancellationException) {
        activity.shouldReconnectAfterServerChange = false
        // Rethrown so cancellation reaches the caller instead of being caught by the generic
        // Exception handler, which would log it and show a toast.
        throw error
    } catch (error: Exception) {
        Log.e("DRATAZO_LOCATION_SWITCH", "switch failed. serverId=$serverId", error)
        Toast.makeText(activity, activity.getString(R.string.toast_location_change_failed, error.message.orEmpty()), Toast.LENGTH_LONG).show()
    }
}
