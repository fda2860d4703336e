/*
 * Classifies the device as phone, tablet or TV from the Compose configuration so screens can
 * choose a layout, and recomputes when the configuration changes.
 */
package com.dorvanix.vpnapp.ui

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

enum class DrataZoDeviceLayout { PHONE, TABLET, TV }

/**
 * TV by UI mode first, then TABLET from 600dp width, else PHONE.
 */
@Composable
fun currentDrataZoDeviceLayout(): DrataZoDeviceLayout {
    val configuration = LocalConfiguration.current
    return when {
        // uiMode also carries night-mode bits, so only the type bits are compared.
        configuration.uiMode and Configuration.UI_MODE_TYPE_MASK ==
            Configuration.UI_MODE_TYPE_TELEVISION -> DrataZoDeviceLayout.TV
        configuration.screenWidthDp >= 600 -> DrataZoDeviceLayout.TABLET
        else -> DrataZoDeviceLayout.PHONE
    }
}
