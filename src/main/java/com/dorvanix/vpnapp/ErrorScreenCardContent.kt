/*
 * Renders the body of an error card inside the caller's ColumnScope: a warning glyph, a title from
 * resources, the caller's message, and up to three full-width action buttons. Retry and cabinet
 * buttons appear only when their flags are set, while logout is always present. Padding, text
 * styles and button heights step up from PHONE to TABLET to TV. The function keeps no state and
 * hands each callback straight to its button's onClick.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.ui.DrataZoDeviceLayout

@Composable
internal fun ColumnScope.ErrorScreenCardContent(
    layout: DrataZoDeviceLayout,
    message: String,
    canRetry: Boolean,
    onRetry: () -> Unit,
    canGoToCabinet: Boolean,
    onCabinet: () -> Unit,
    onLogout: () -> Unit,
) {
    // Each size switch is an exhaustive when over DrataZoDeviceLayout, so adding a layout value
    // requires a branch here and in every switch below.
    Column(
        modifier = Modifier.padding(
            all = when (layout) {
                // Padding grows by 8 dp per layout step: 22, then 30, then 38.
                DrataZoDeviceLayout.PHONE -> 22.dp
                DrataZoDeviceLayout.TABLET -> 30.dp
                DrataZoDeviceLayout.TV -> 38.dp
            }
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The glyph is a literal emoji, so only the display typography step sets its size.
        Text(
            text = "⚠️",
            style = when (layout) {
                DrataZoDeviceLayout.PHONE -> MaterialTheme.typography.displaySmall
                DrataZoDeviceLayout.TABLET -> MaterialTheme.typography.displayMedium
                DrataZoDeviceLayout.TV -> MaterialTheme.typography.displayLarge
            },
        )
        Text(
            text = stringResource(R.string.error_title),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = when (layout) {
                DrataZoDeviceLayout.PHONE -> MaterialTheme.typography.headlineSmall
                DrataZoDeviceLayout.TABLET -> MaterialTheme.typography.headlineMedium
                DrataZoDeviceLayout.TV -> MaterialTheme.typography.headlineLarge
            },
            modifier = Modifier.padding(top = 10.dp),
        )
        // The message is shown exactly as given; an empty string still takes up a Text slot with
        // its 14 dp top gap.
        Text(
            text = message,
            color = Color(0xFFB7BDE0),
            style = when (layout) {
                DrataZoDeviceLayout.PHONE -> MaterialTheme.typography.bodyMedium
                DrataZoDeviceLayout.TABLET -> MaterialTheme.typography.bodyLarge
                // TV moves up to titleMedium rather than staying on the body scale, so the message
                // stays readable from a distance.
                DrataZoDeviceLayout.TV -> MaterialTheme.typography.titleMedium
            },
            modifier = Modifier.padding(top = 14.dp),
        )
        // The retry button appears only when canRetry is true, and it is the one filled (primary)
        // button in the card.
        if (canRetry) {
            Button(
                onClick = onRetry,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp)
                    .height(
                        when (layout) {
                            // These heights match the cabinet button's heights, so the two stacked
                            // buttons are the same size on each layout.
                            DrataZoDeviceLayout.PHONE -> 52.dp
                            DrataZoDeviceLayout.TABLET -> 58.dp
                            DrataZoDeviceLayout.TV -> 66.dp
                        }
                    ),
                shape = RoundedCornerShape(18.dp),
            ) {
                ErrorRetryButtonLabel(layout)
            }
        }
        // The cabinet button's top gap depends on retry: 12 dp when it sits under retry, 24 dp
        // when it is first. Either way, the first action button sits 24 dp below the message.
        if (canGoToCabinet) {
            OutlinedButton(
                onClick = onCabinet,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (canRetry) 12.dp else 24.dp)
                    .height(
                        when (layout) {
                            DrataZoDeviceLayout.PHONE -> 52.dp
                            DrataZoDeviceLayout.TABLET -> 58.dp
                            DrataZoDeviceLayout.TV -> 66.dp
                        }
                    ),
                shape = RoundedCornerShape(18.dp),
            ) {
                ErrorBackButtonLabel(layout)
            }
        }
        // The logout button is drawn whatever the flags are, so every error card offers at least
        // one action. With both flags false, it sits just 10 dp below the message.
        TextButton(
            onClick = onLogout,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .height(
                    when (layout) {
                        // Logout heights of 44, 50 and 58 dp are each smaller than the other
                        // buttons' heights, which keeps this low-emphasis action visually
                        // secondary.
                        DrataZoDeviceLayout.PHONE -> 44.dp
                        DrataZoDeviceLayout.TABLET -> 50.dp
                        DrataZoDeviceLayout.TV -> 58.dp
                    }
                ),
        ) {
            ErrorLogoutButtonLabel(layout)
        }
    }
}
