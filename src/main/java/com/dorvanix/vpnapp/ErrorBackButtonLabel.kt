/*
 * Renders the error screen's back-to-cabinet label, with larger typography on larger device
 * layouts.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvanix.vpnapp.ui.DrataZoDeviceLayout

@Composable
internal fun RowScope.ErrorBackButtonLabel(
    layout: DrataZoDeviceLayout
) {
    Text(
        text = stringResource(R.string.error_back_to_cabinet),
        style = when (layout) {
            DrataZoDeviceLayout.PHONE ->
                MaterialTheme.typography.bodyLarge

            DrataZoDeviceLayout.TABLET ->
                MaterialTheme.typography.titleMedium

            DrataZoDeviceLayout.TV ->
                MaterialTheme.typography.titleLarge
        }
    )
}
