/*
 * Shows a scrollable screen that, when first composed, asks a TelegramProxyCollector for working
 * proxies and lists each one as a card with a button that opens it in Telegram. Three remembered
 * state holders (loading, error, proxies) are written by a launched effect and read by the layout,
 * so the spinner, error card and proxy cards change as the check runs and finishes. A card's
 * button goes through openProxy, which tries an app deep link, then a web URL, then shows a toast.
 * The bottom button only calls the caller's onBack.
 */
package com.dorvanix.vpnapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.telegramproxy.TelegramProxy
import com.dorvanix.vpnapp.telegramproxy.TelegramProxyCollector

/**
 * Takes no proxy data from outside; everything shown comes from the collector call started inside,
 * and leaving the screen is handed to onBack.
 */
@Composable
fun TelegramProxyHelpScreen(
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // These use remember, not rememberSaveable, so they survive recomposition but not a
    // configuration change such as rotation, after which the effect runs again and the check
    // restarts.
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val proxies = remember { mutableStateOf<List<TelegramProxy>>(emptyList()) }
    // Kept in remember so recompositions reuse one collector instead of building a new one each
    // time the UI redraws.
    val collector = remember { TelegramProxyCollector() }

    // The Unit key makes this run once per entry into composition; state changes inside it trigger
    // recomposition but never restart it.
    LaunchedEffect(Unit) {
        loading.value = true
        error.value = null
        // Clearing the list and error first keeps stale results from showing next to the spinner.
        proxies.value = emptyList()
        try {
            // The 5 is passed straight to the collector; how many proxies come back depends on its
            // code, and this screen shows whatever list it returns.
            val list = collector.collectWorkingProxies(5)
            proxies.value = list
            // An empty result is not an exception, so it gets its own message that suggests trying
            // later or signing in by code.
            if (list.isEmpty()) {
                error.value = "Сейчас не удалось найти доступные Telegram-прокси. Попробуйте позже или войдите по коду."
            }
        } catch (e: Exception) {
            // When the exception has no message, a fixed fallback phrase is put in its place so
            // the text never shows "null".
            error.value = "Не удалось проверить Telegram-прокси: ${e.message ?: "неизвестная ошибка"}"
        } finally {
            // Runs on success, empty result and failure alike, so the spinner always stops.
            loading.value = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101218))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(48.dp))

        Text(
            text = "Telegram не открывается?",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )

        Text(
            text = "DrataZo проверит Telegram-прокси именно с вашей сети.",
            modifier = Modifier.padding(top = 10.dp),
            color = Color(0xFFB7BDE0),
            style = MaterialTheme.typography.bodyMedium,
        )

        Text(
            text = "Это нужно только для открытия Telegram. Основное подключение DrataZo работает отдельно.",
            modifier = Modifier.padding(top = 10.dp),
            color = Color(0xFF8D93A8),
            style = MaterialTheme.typography.bodySmall,
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The spinner and error card are separate branches, but the effect only sets error after
        // the check finishes, so in practice they do not show together.
        if (loading.value) {
            CircularProgressIndicator()
            Text(
                text = "Проверяем доступность прокси...",
                modifier = Modifier.padding(top = 12.dp),
                color = Color(0xFFB7BDE0),
            )
        }

        // A null or blank error shows no card.
        error.value?.takeIf { it.isNotBlank() }?.let {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2A1A1E)),
            ) {
                Text(
                    text = it,
                    modifier = Modifier.padding(16.dp),
                    color = Color(0xFFFF8A8A),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // Cards follow list order and are numbered from 1, so index 0 is labelled "Прокси #1".
        proxies.value.forEachIndexed { index, proxy ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1D27)),
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Прокси #${index + 1}",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = "${proxy.server}:${proxy.port}",
                        color = Color(0xFFB7BDE0),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The ping line appears only when the proxy has a non-null pingMs.
                    proxy.pingMs?.let {
                        Text(
                            text = "Проверка: $it мс",
                            color = Color(0xFF8D93A8),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Each button captures its own proxy, so tapping card 2 opens the second proxy
                    // in the list.
                    Button(
                        onClick = { openProxy(context, proxy) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        shape = RoundedCornerShape(18.dp),
                    ) {
                        Text("Открыть и подключить")
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        OutlinedButton(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(18.dp),
        ) {
            Text("Возможно позже")
        }
    }
}

// Tries the Telegram app deep link first, then falls back to the web URL.
private fun openProxy(context: Context, proxy: TelegramProxy) {
    val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse(proxy.toTelegramDeepLink()))
    try {
        context.startActivity(deepLink)
        // Returning here skips the web fallback once an activity accepts the deep link.
        return
    } catch (_: Exception) {
    }

    // Reached only when starting the deep link threw, for example when no app handles that link.
    val webLink = Intent(Intent.ACTION_VIEW, Uri.parse(proxy.toTelegramWebUrl()))
    try {
        context.startActivity(webLink)
    } catch (_: Exception) {
        // The toast is the last fallback, shown only when neither link could be started.
        Toast.makeText(context, "Не удалось открыть Telegram-прокси", Toast.LENGTH_LONG).show()
    }
}
