/*
 * Lists tariffs as cards, each with its name, price, duration and a select button, followed by a
 * button back to the cabinet. The screen shows priceText as given, so filtering tariffs and
 * choosing prices happen before the list reaches it.
 */
package com.dorvanix.vpnapp

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorvanix.vpnapp.auth.TariffUi

@Composable
fun TariffsScreen(
    tariffs: List<TariffUi>,
    onBackToCabinet: () -> Unit,
    onSelectTariff: (String) -> Unit,
) {
    DarkScreenColumn(title = stringResource(R.string.tariffs_title)) {
        // An empty list gets a note instead of cards, and the back button below is drawn either
        // way, so the user can always leave.
        if (tariffs.isEmpty()) {
            Text(text = stringResource(R.string.tariffs_empty), color = Color(0xFFB7BDE0))
        }
        tariffs.forEach { tariff ->
            DarkCard {
                Text(text = tariff.name, color = Color.White, fontWeight = FontWeight.Bold)
                Text(text = tariff.priceText, color = Color(0xFFB7BDE0))
                Text(text = tariff.durationText, color = Color(0xFFB7BDE0))
                // Each lambda captures its own card's tariff, so every button reports only that
                // tariff's id.
                Button(
                    onClick = { onSelectTariff(tariff.id) },
                    modifier = ButtonModifier,
                    shape = ButtonShape,
                ) {
                    Text(text = stringResource(R.string.tariffs_select_button))
                }
            }
        }
        OutlinedButton(
            onClick = onBackToCabinet,
            modifier = ButtonModifier,
            shape = ButtonShape,
        ) {
            Text(text = stringResource(R.string.tariffs_back))
        }
    }
}
