/*
 * Shows a purchase result or error message under a fixed title, with two ways out: a filled button
 * back to the tariffs and an outlined one to the cabinet. Each button hands control to the
 * caller's callback, and the screen keeps no state of its own.
 */
package com.dorvanix.vpnapp

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

@Composable
fun PurchaseMessageScreen(
    message: String,
    onBackToTariffs: () -> Unit,
    onBackToCabinet: () -> Unit,
) {
    DarkScreenColumn(title = stringResource(R.string.purchase_message_title)) {
        Text(text = message, color = Color(0xFFB7BDE0))
        Button(onClick = onBackToTariffs, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.purchase_message_back_to_tariffs))
        }
        OutlinedButton(onClick = onBackToCabinet, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.purchase_message_to_cabinet))
        }
    }
}
