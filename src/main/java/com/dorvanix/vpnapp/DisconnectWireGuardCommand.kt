/*
 * Passes straight through to the manager's disconnect, so its errors reach the caller.
 */
package com.dorvanix.vpnapp

import com.dorvanix.vpnapp.vpn.WireGuardVpnManager

internal suspend fun disconnectWireGuardCommand(manager: WireGuardVpnManager) {
    manager.disconnect()
}
