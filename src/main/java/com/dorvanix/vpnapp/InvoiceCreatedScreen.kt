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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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

@Composable
fun InvoiceCreatedScreen(
    tariff: TariffUi,
    amountKopecks: Int,
    currency: String,
    payload: String,
    botUsername: String?,
    onBackToTariffs: () -> Unit,
    onOpenTelegram: () -> Unit,
    onBackToCabinet: () -> Unit,
) {
    val buttonModifier = Modifier
        .fillMaxWidth()
        .height(50.dp)
    val buttonShape = RoundedCornerShape(18.dp)
    // Hundredths of the unit: 19900 is shown as 199.00.
    val amountText = "%d.%02d".format(amountKopecks / 100, amountKopecks % 100)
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
            text = stringResource(R.string.invoice_telegram_stars_title),
            modifier = Modifier.padding(top = 24.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = stringResource(R.string.invoice_telegram_stars_description),
            color = Color(0xFFB7BDE0),
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1D27)),
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                botUsername?.takeIf { it.isNotBlank() }?.let {
                    Text(text = it, color = Color.White, fontWeight = FontWeight.Bold)
                }
                Text(
                    text = stringResource(R.string.invoice_tariff_format, tariff.name),
                    color = Color.White,
                )
                Text(
                    text = stringResource(R.string.invoice_amount_format, amountText, currency),
                    color = Color(0xFFB7BDE0),
                )
                Text(
                    text = payload,
                    color = Color(0xFF8D93A8),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Button(onClick = onOpenTelegram, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.invoice_open_telegram))
        }
        OutlinedButton(onClick = onBackToTariffs, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.invoice_back_to_tariffs))
        }
        OutlinedButton(onClick = onBackToCabinet, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.invoice_back_to_cabinet))
        }
    }
}
