// Stand-in for com.wireguard.android:tunnel (not served by the registry): the Tunnel interface
// that vpn/AppTunnel.kt implements.
package com.wireguard.android.backend

interface Tunnel {
    fun getName(): String

    fun onStateChange(newState: State)

    enum class State {
        DOWN,
        TOGGLE,
        UP,
    }
}
