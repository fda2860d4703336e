/*
 * Wraps app content in a Material 3 dark theme with a fixed palette; any color not set here keeps
 * darkColorScheme's default.
 */
package com.dorvanix.vpnapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun VpnAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Color(0xFF8FA0FF),
            onPrimary = Color(0xFF101218),
            background = Color(0xFF101218),
            onBackground = Color.White,
            surface = Color(0xFF1A1D27),
            onSurface = Color.White,
            onSurfaceVariant = Color(0xFFB7BDE0),
        ),
        content = content,
    )
}
