// Stand-in for com.wireguard.android:tunnel's GoBackend (not served by the registry). It plays the
// device part: it keeps each tunnel's state and tells the tunnel, but opens no real VPN interface.
package com.wireguard.android.backend

import android.content.Context
import com.wireguard.config.Config

class GoBackend(@Suppress("UNUSED_PARAMETER") context: Context) {

    private val states = mutableMapOf<String, Tunnel.State>()

    @Synchronized
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val current = states[tunnel.getName()] ?: Tunnel.State.DOWN
        val target = when (state) {
            Tunnel.State.TOGGLE -> if (current == Tunnel.State.UP) Tunnel.State.DOWN else Tunnel.State.UP
            else -> state
        }
        if (target == Tunnel.State.UP && config == null) {
            throw IllegalStateException("No configuration for tunnel ${tunnel.getName()}")
        }
        states[tunnel.getName()] = target
        tunnel.onStateChange(target)
        return target
    }
}
