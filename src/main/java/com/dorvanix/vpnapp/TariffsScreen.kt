package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.auth.TariffUi

@Composable
fun TariffsScreen(
    tariffs: List<TariffUi>,
    onBackToCabinet: () -> Unit,
    onSelectTariff: (String) -> Unit,
) {
    DarkScreenColumn(title = stringResource(R.string.tariffs_title)) {
        if (tariffs.isEmpty()) {
            Text(text = stringResource(R.string.tariffs_empty), color = Color(0xFFB7BDE0))
        }
        tariffs.forEach { tariff ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1D27)),
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(text = tariff.name, color = Color.White, fontWeight = FontWeight.Bold)
                    Text(text = tariff.priceText, color = Color(0xFFB7BDE0))
                    Text(text = tariff.durationText, color = Color(0xFFB7BDE0))
                    Button(
                        onClick = { onSelectTariff(tariff.id) },
                        modifier = ButtonModifier,
                        shape = ButtonShape,
                    ) {
                        Text(text = stringResource(R.string.tariffs_select_button))
                    }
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
