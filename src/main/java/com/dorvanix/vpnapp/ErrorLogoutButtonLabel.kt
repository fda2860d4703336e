/*
 * Renders the error screen's logout label in a fixed color, with a text style that grows from
 * phone to tablet to TV.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dorvanix.vpnapp.ui.DrataZoDeviceLayout

@Composable
internal fun RowScope.ErrorLogoutButtonLabel(
    layout: DrataZoDeviceLayout
) {
    Text(
        text = stringResource(R.string.logout),
        color = Color(0xFFB7BDE0),
        style = when (layout) {
            DrataZoDeviceLayout.PHONE ->
                MaterialTheme.typography.bodyMedium

            DrataZoDeviceLayout.TABLET ->
                MaterialTheme.typography.bodyLarge

            DrataZoDeviceLayout.TV ->
                MaterialTheme.typography.titleMedium
        }
    )
}
