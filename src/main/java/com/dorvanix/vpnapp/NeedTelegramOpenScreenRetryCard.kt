/*
 * Shows a card that explains the Telegram login step and offers a single retry button. The card
 * keeps no state and changes nothing itself. Every tap is passed straight to onRetry. The only
 * thing that depends on layout is the button height.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.ui.DrataZoDeviceLayout

/**
 * Works only from its two parameters. onRetry is called once for each tap, and layout picks the
 * button height.
 */
@Composable
fun NeedTelegramOpenScreenRetryCard(
    onRetry: () -> Unit,
    layout: DrataZoDeviceLayout,
) {
    Column(
        modifier = Modifier.padding(22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.login_telegram_title),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )

        Text(
            text = stringResource(R.string.login_telegram_description),
            modifier = Modifier.padding(top = 10.dp),
            color = Color(0xFFB7BDE0),
            style = MaterialTheme.typography.bodyMedium,
        )

        // This when has no else branch, so a new DrataZoDeviceLayout value will not compile until
        // it is given a height here.
        val buttonHeight = when (layout) {
            // PHONE uses 52.dp, the same fixed height as the button on the code-entry card.
            DrataZoDeviceLayout.PHONE -> 52.dp
            DrataZoDeviceLayout.TABLET -> 58.dp
            DrataZoDeviceLayout.TV -> 66.dp
        }

        // This button has no enabled flag, so it always accepts taps. Tapping it several times
        // quickly calls onRetry once for each tap.
        Button(
            onClick = onRetry,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.dp)
                .height(buttonHeight),
            shape = RoundedCornerShape(18.dp),
        ) {
            Text(text = stringResource(R.string.login_telegram_button))
        }
    }
}
