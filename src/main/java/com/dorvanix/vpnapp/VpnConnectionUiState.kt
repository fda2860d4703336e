/*
 * Names eight connection states, with separate connect and disconnect errors.
 */
package com.dorvanix.vpnapp

enum class VpnConnectionUiState {
    DISCONNECTED,
    WAITING_PERMISSION,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    CONNECT_ERROR,
    DISCONNECT_ERROR,
    UNSUPPORTED
}
