/*
 * Renders the error screen's bold retry label, with a typography size chosen by device layout.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorvanix.vpnapp.ui.DrataZoDeviceLayout

@Composable
internal fun RowScope.ErrorRetryButtonLabel(
    layout: DrataZoDeviceLayout
) {
    Text(
        text = stringResource(R.string.error_retry),
        fontWeight = FontWeight.Bold,
        style = when (layout) {
            DrataZoDeviceLayout.PHONE ->
                MaterialTheme.typography.titleMedium

            DrataZoDeviceLayout.TABLET ->
                MaterialTheme.typography.titleLarge

            DrataZoDeviceLayout.TV ->
                MaterialTheme.typography.headlineSmall
        }
    )
}
