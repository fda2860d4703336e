/*
 * Maps a payment provider code to its localized label, comparing in upper case so "ton" and "TON"
 * match; any other code gets the unknown-provider label.
 */
package com.dorvanix.vpnapp

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
fun prettifyPaymentProvider(provider: String): String = stringResource(
    when (provider.uppercase()) {
        "TON" -> R.string.payment_provider_ton
        "USDT" -> R.string.payment_provider_usdt
        "YOOKASSA" -> R.string.payment_provider_card
        "TELEGRAM_STARS" -> R.string.payment_provider_telegram_stars
        else -> R.string.payment_provider_unknown
    },
)
