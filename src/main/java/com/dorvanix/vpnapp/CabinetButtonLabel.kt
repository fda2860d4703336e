/*
 * Chooses the cabinet button's text from two flags; when neither is set, it shows the plain
 * update-access label.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun RowScope.CabinetButtonLabel(
    isLoadingVpn: Boolean,
    isServerChangePending: Boolean
) {
    Text(
        text = when {
            // Checked first, so when both flags are true the updating text wins.
            isLoadingVpn ->
                stringResource(R.string.button_updating_access)

            isServerChangePending ->
                stringResource(R.string.button_apply_selected_location)

            else ->
                stringResource(R.string.button_update_access)
        }
    )
}
