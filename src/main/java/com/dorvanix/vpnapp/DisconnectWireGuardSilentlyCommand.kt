/*
 * Calls the manager's disconnect directly, so any error it throws reaches the caller.
 */
package com.dorvanix.vpnapp

import com.dorvanix.vpnapp.vpn.WireGuardVpnManager

internal suspend fun disconnectWireGuardSilentlyCommand(manager: WireGuardVpnManager) {
    manager.disconnect()
}
