/*
 * Shows an invoice just created for a tariff. It formats the amount from minor units and shows the
 * currency, an optional title, the raw payload string, and buttons to open Telegram or go back. It
 * only renders its arguments and forwards clicks.
 */
package com.dorvanix.vpnapp

import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorvanix.vpnapp.auth.TariffUi

/**
 * amountKopecks is split with integer division and remainder, and %02d pads the remainder. So 5
 * becomes 0.05 and 100 becomes 1.00.
 */
@Composable
fun InvoiceCreatedScreen(
    tariff: TariffUi,
    amountKopecks: Int,
    currency: String,
    payload: String,
    title: String?,
    onBackToTariffs: () -> Unit,
    onOpenTelegram: () -> Unit,
    onBackToCabinet: () -> Unit,
) {
    // Hundredths of the unit: 19900 is shown as 199.00.
    val amountText = "%d.%02d".format(amountKopecks / 100, amountKopecks % 100)
    DarkScreenColumn(title = stringResource(R.string.invoice_telegram_stars_title)) {
        Text(
            text = stringResource(R.string.invoice_telegram_stars_description),
            color = Color(0xFFB7BDE0),
        )
        DarkCard {
            // A null or blank title is skipped, so the card never starts with an empty bold line.
            title?.takeIf { it.isNotBlank() }?.let {
                Text(text = it, color = Color.White, fontWeight = FontWeight.Bold)
            }
            Text(
                text = stringResource(R.string.invoice_tariff_format, tariff.name),
                color = Color.White,
            )
            // Currency is inserted as given, after the formatted amount.
            Text(
                text = stringResource(R.string.invoice_amount_format, amountText, currency),
                color = Color(0xFFB7BDE0),
            )
            // payload is shown verbatim in small text, with no parsing.
            Text(
                text = payload,
                color = Color(0xFF8D93A8),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Button(onClick = onOpenTelegram, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.invoice_open_telegram))
        }
        OutlinedButton(onClick = onBackToTariffs, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.invoice_back_to_tariffs))
        }
        OutlinedButton(onClick = onBackToCabinet, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.invoice_back_to_cabinet))
        }
    }
}
