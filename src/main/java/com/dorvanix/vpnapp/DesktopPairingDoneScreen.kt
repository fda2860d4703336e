/*
 * Shows a single centred message on a full-screen dark background with one button that reports
 * onContinue. The screen keeps no state.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun DesktopPairingDoneScreen(
    message: String,
    onContinue: () -> Unit,
) {
    // Arrangement.Center with fillMaxSize places the message and button in the middle of the
    // screen. There is no verticalScroll, so text taller than the screen cannot be scrolled.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101218))
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // Sizes its own button instead of using ButtonModifier: full width, a 24 dp gap above and
        // 52 dp tall. ButtonShape keeps the corners matching the other screens.
        Button(
            onClick = onContinue,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp)
                .height(52.dp),
            shape = ButtonShape,
        ) {
            Text(text = "Продолжить")
        }
    }
}
