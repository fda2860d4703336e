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

@Composable
fun PurchaseMessageScreen(
    message: String,
    onBackToTariffs: () -> Unit,
    onBackToCabinet: () -> Unit,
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
            text = stringResource(R.string.purchase_message_title),
            modifier = Modifier.padding(top = 48.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(text = message, color = Color(0xFFB7BDE0))
        Button(onClick = onBackToTariffs, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.purchase_message_back_to_tariffs))
        }
        OutlinedButton(onClick = onBackToCabinet, modifier = buttonModifier, shape = buttonShape) {
            Text(text = stringResource(R.string.purchase_message_to_cabinet))
        }
    }
}
