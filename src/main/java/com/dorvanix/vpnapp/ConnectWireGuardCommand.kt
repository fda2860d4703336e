/*
 * Drops any current tunnel while ignoring failures, waits 800 ms, then connects; errors from
 * connect reach the caller.
 */
package com.dorvanix.vpnapp

import android.util.Log
import kotlinx.coroutines.delay

internal suspend fun MainActivity.connectWireGuardCommand(configText: String) {
    val manager = wireGuardManager
    try { manager.disconnect() } catch (_: Throwable) {}
    delay(800)
    Log.d("VPN_CONNECT", "WireGuard connect command sent")
    manager.connect(configText)
}
