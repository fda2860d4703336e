/*
 * Picks the main VPN button's label from four state flags, taking the first match in a fixed
 * priority order. The text is drawn bold in titleMedium and placed in the caller's Row.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.MainVpnCardButtonLabel(
    isConnecting: Boolean,
    isDisconnecting: Boolean,
    hasConfig: Boolean,
    isConnected: Boolean,
) {
    Text(
        text = when {
            // The order decides conflicts, with transitions first. For example, isConnecting with
            // isConnected both true shows "connecting". With hasConfig false, the get-access text
            // wins even if isConnected is true.
            isConnecting -> stringResource(R.string.vpn_status_connecting)
            isDisconnecting -> stringResource(R.string.vpn_status_disconnecting)
            !hasConfig -> stringResource(R.string.vpn_button_get_access)
            isConnected -> stringResource(R.string.vpn_button_disconnect)
            else -> stringResource(R.string.vpn_button_connect)
        },
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}
