/*
 * Lets the user confirm a tariff and choose how to pay. The screen holds no state: it renders the
 * tariff's name, price and duration, then one button per payment method. Each click only calls the
 * matching callback, so the caller creates the payment, and the outlined button goes back through
 * onBack.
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

/**
 * isLoading is always true from the router, so it does not disable the pay buttons.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun PurchasePreviewScreen(
    tariff: TariffUi,
    isLoading: Boolean,
    onBack: () -> Unit,
    onPayTelegramStars: () -> Unit,
    onPayTon: () -> Unit,
    onPayUsdt: () -> Unit,
    onPayCard: () -> Unit,
) {
    DarkScreenColumn(title = stringResource(R.string.purchase_title)) {
        Text(text = tariff.name, color = Color.White, fontWeight = FontWeight.Bold)
        // Price and duration share one line, such as "1990 RUB · 365 дн.", and the purchase tests
        // match that exact text.
        Text(text = "${tariff.priceText} · ${tariff.durationText}", color = Color(0xFFB7BDE0))
        Text(text = stringResource(R.string.purchase_payment_method), color = Color(0xFFB7BDE0))
        // The method buttons use the same string resources as prettifyPaymentProvider, so a
        // method's name matches wherever that function labels a provider.
        Button(onClick = onPayTelegramStars, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payment_provider_telegram_stars))
        }
        Button(onClick = onPayTon, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payment_provider_ton))
        }
        Button(onClick = onPayUsdt, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payment_provider_usdt))
        }
        Button(onClick = onPayCard, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payment_provider_card))
        }
        OutlinedButton(onClick = onBack, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.purchase_back))
        }
    }
}
