/*
 * Shows an error inside one rounded card on a scrolling dark background. The card's message and
 * buttons are left to ErrorScreenCardContent, which receives the device layout from
 * currentDrataZoDeviceLayout() and every callback unchanged.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.ui.currentDrataZoDeviceLayout

@Composable
fun ErrorScreen(
    message: String,
    canRetry: Boolean,
    hasCabinet: Boolean,
    onRetry: () -> Unit,
    onBackToCabinet: () -> Unit,
    onLogout: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101218))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The card repeats DarkCard's corner radius and colour value but does not use DarkCard, so
        // DarkCard's padded, spaced column is not applied here.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1D27)),
        ) {
            // hasCabinet is passed on as canGoToCabinet, alongside onBackToCabinet as onCabinet.
            // canRetry travels with onRetry the same way.
            ErrorScreenCardContent(
                layout = currentDrataZoDeviceLayout(),
                message = message,
                canRetry = canRetry,
                onRetry = onRetry,
                canGoToCabinet = hasCabinet,
                onCabinet = onBackToCabinet,
                onLogout = onLogout,
            )
        }
    }
}
