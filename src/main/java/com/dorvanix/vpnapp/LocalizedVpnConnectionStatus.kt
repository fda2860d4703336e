/*
 * Maps each VpnConnectionUiState value to its localized string.
 */
package com.dorvanix.vpnapp

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * This when is an expression with no else branch, so it must cover every state. A new state has to
 * be mapped here before the code compiles.
 */
@Composable
fun localizedVpnConnectionStatus(state: VpnConnectionUiState): String = stringResource(
    when (state) {
        VpnConnectionUiState.DISCONNECTED -> R.string.vpn_state_disconnected
        VpnConnectionUiState.WAITING_PERMISSION -> R.string.vpn_state_waiting_permission
        VpnConnectionUiState.CONNECTING -> R.string.vpn_state_connecting
        VpnConnectionUiState.CONNECTED -> R.string.vpn_state_connected
        VpnConnectionUiState.DISCONNECTING -> R.string.vpn_state_disconnecting
        VpnConnectionUiState.CONNECT_ERROR -> R.string.vpn_state_connect_error
        VpnConnectionUiState.DISCONNECT_ERROR -> R.string.vpn_state_disconnect_error
        VpnConnectionUiState.UNSUPPORTED -> R.string.vpn_state_unsupported
    },
)
