/*
 * Holds a WireGuard tunnel's name and caches the last state passed to onStateChange so callers can
 * read it later.
 */
package com.dorvanix.vpnapp.vpn

import com.wireguard.android.backend.Tunnel

class AppTunnel(
    private val tunnelName: String = "VpnServiceTunnel"
) : Tunnel {

    private var currentState: Tunnel.State = Tunnel.State.DOWN

    override fun getName(): String {
        return tunnelName
    }

    override fun onStateChange(newState: Tunnel.State) {
        currentState = newState
    }

    fun getCurrentState(): Tunnel.State {
        return currentState
    }
}
