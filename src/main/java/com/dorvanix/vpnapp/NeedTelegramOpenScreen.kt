/*
 * Builds the login screen: a card whose button calls onOpenTelegram, a card for entering a pairing
 * code, and help and reset-session links. The entered code lives in a state holder that this
 * screen remembers and hands to the code card, which reports submission through
 * onSubmitPairingCode.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.ui.currentDrataZoDeviceLayout

/**
 * Every action leaves through the four callbacks. The only local state is the pairing code text.
 */
@Composable
fun NeedTelegramOpenScreen(
    onOpenTelegram: () -> Unit,
    onSubmitPairingCode: (String) -> Unit,
    onHelp: () -> Unit,
    onLogout: () -> Unit,
) {
    // The layout is read once per composition and passed only to the retry card.
    val layout = currentDrataZoDeviceLayout()
    // Starts empty and survives recomposition through remember. Because it is not
    // rememberSaveable, it is not kept across configuration changes. The MutableState itself is
    // passed on, so the code card can both read and update it.
    val pairingCode = remember { mutableStateOf("") }
    // Computed once and shared by both cards, so their colours always match.
    val cardColors = CardDefaults.cardColors(containerColor = Color(0xFF1A1D27))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101218))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.login_title),
            modifier = Modifier.padding(top = 32.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            text = stringResource(R.string.login_app_subtitle),
            color = Color(0xFFB7BDE0),
            style = MaterialTheme.typography.bodyMedium,
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = cardColors,
        ) {
            // onOpenTelegram is passed in as the card's onRetry.
            NeedTelegramOpenScreenRetryCard(onRetry = onOpenTelegram, layout = layout)
        }
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = cardColors,
        ) {
            // Only the state holder and the submit callback are passed, so this screen never reads
            // the code itself.
            NeedTelegramOpenScreenCodeCard(
                onLoginByCode = onSubmitPairingCode,
                pairingCode = pairingCode,
            )
        }
        TextButton(onClick = onHelp) {
            Text(text = stringResource(R.string.telegram_not_opening))
        }
        // onLogout is offered under the reset-session label.
        TextButton(onClick = onLogout) {
            Text(text = stringResource(R.string.reset_session), color = Color(0xFFB7BDE0))
        }
    }
}
