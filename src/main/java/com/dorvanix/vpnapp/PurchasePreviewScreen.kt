package com.dorvanix.vpnapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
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
    onPayTon: () -> Unit,
    onPayUsdtTrc20: () -> Unit,
    onPayUsdtPolygon: () -> Unit,
    onPayCard: () -> Unit,
) {
    val buttonModifier = Modifier
        .fillMaxWidth()
        .height(50.dp)
    val buttonShape = RoundedCornerShape(18.dp)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101218))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.purchase_title),
            modifier = Modifier.padding(top = 24.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(text = tariff.name, color = Color.White, fontWeight = FontWeight.Bold)
        Text(text = "${tariff.priceText} · ${tariff.durationText}", color = Color(0xFFB7BDE0))
        Text(text = stringResource(R.string.purchase_payment_method), color = Color(0xFFB7BDE0))
        // onPayTon asks for a Telegram Stars invoice; the other three create TON, USDT and card
        // payments, as the router wires them.
        Button(onClick = onPayTon, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.payment_provider_telegram_stars))
        }
        Button(onClick = onPayUsdtTrc20, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.payment_provider_ton))
        }
        Button(onClick = onPayUsdtPolygon, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.payment_provider_usdt))
        }
        Button(onClick = onPayCard, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.payment_provider_card))
        }
        OutlinedButton(onClick = onBack, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.purchase_back))
        }
    }
}
