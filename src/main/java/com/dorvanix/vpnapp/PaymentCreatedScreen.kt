/*
 * Shows a payment that has just been created: tariff, provider, status and amount. It also shows
 * any wallet address, network or amount that PaymentPayloadParser finds in the provider payload.
 * Buttons open the payment URL when present, check the status again, show instructions or go back,
 * and a check error appears under the check button.
 */
package com.dorvanix.vpnapp

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorvanix.vpnapp.api.dto.PaymentPayloadParser
import com.dorvanix.vpnapp.api.dto.PaymentResponse
import com.dorvanix.vpnapp.auth.TariffUi

@Composable
fun PaymentCreatedScreen(
    tariff: TariffUi,
    payment: PaymentResponse,
    checkError: String?,
    onBackToTariffs: () -> Unit,
    onBackToCabinet: () -> Unit,
    onCheckPayment: () -> Unit,
    onOpenPaymentUrl: (String) -> Unit,
    onShowInstructions: () -> Unit,
) {
    val muted = Color(0xFFB7BDE0)
    // Parsed on every recomposition. A null result hides the wallet, network and payload-amount
    // lines.
    val payload = PaymentPayloadParser.parse(payment.providerPayload)
    // Held in a local val so that the isNullOrBlank check below lets the click lambda pass it as a
    // non-null String.
    val paymentUrl = payment.paymentUrl
    DarkScreenColumn(title = stringResource(R.string.payment_title_default)) {
        DarkCard {
            Text(text = tariff.name, color = Color.White, fontWeight = FontWeight.Bold)
            Text(
                text = stringResource(
                    R.string.payment_method_format,
                    prettifyPaymentProvider(payment.provider),
                ),
                color = muted,
            )
            // paymentStatusRes uppercases the status, and a null or unrecognized status shows the
            // unknown text.
            Text(text = stringResource(paymentStatusRes(payment.status)), color = muted)
            // A missing amount shows a dash and a missing currency an empty string, so the line
            // always renders.
            Text(
                text = stringResource(
                    R.string.payment_amount_format,
                    payment.amount ?: "—",
                    payment.currency.orEmpty(),
                ),
                color = muted,
            )
            payload?.resolvedWalletAddress()?.let {
                Text(text = stringResource(R.string.payment_wallet_address, it), color = muted)
            }
            payload?.network?.let {
                Text(text = stringResource(R.string.payment_network, it), color = muted)
            }
            // This second amount line comes from the payload. Its currency falls back to the
            // payment's currency and then to an empty string.
            payload?.amount?.let {
                Text(
                    text = stringResource(
                        R.string.payment_amount_format,
                        it,
                        payload.currency ?: payment.currency.orEmpty(),
                    ),
                    color = muted,
                )
            }
        }
        // The open button appears only for a non-blank URL. The check button below is always
        // shown.
        if (!paymentUrl.isNullOrBlank()) {
            Button(
                onClick = { onOpenPaymentUrl(paymentUrl) },
                modifier = ButtonModifier,
                shape = ButtonShape,
            ) {
                Text(text = stringResource(R.string.payment_open))
            }
        }
        Button(onClick = onCheckPayment, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payment_check))
        }
        // The error sits directly under the check button that produces it.
        checkError?.let {
            Text(text = it, color = Color(0xFFFF8A8A))
        }
        OutlinedButton(
            onClick = onShowInstructions,
            modifier = ButtonModifier,
            shape = ButtonShape,
        ) {
            Text(text = stringResource(R.string.payment_create_new))
        }
        OutlinedButton(onClick = onBackToTariffs, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payment_back_to_tariffs))
        }
        // Back to cabinet is the low-emphasis text button at the bottom.
        TextButton(onClick = onBackToCabinet) {
            Text(text = stringResource(R.string.payment_back_to_cabinet), color = muted)
        }
    }
}
