/*
 * Disconnects the activity's VPN manager and does nothing when that manager is null.
 */
package com.dorvanix.vpnapp

internal suspend fun MainActivity.logoutAndDisconnectVpnCommand() {
    val manager = wireGuardVpnManager ?: return
    manager.disconnect()
}
