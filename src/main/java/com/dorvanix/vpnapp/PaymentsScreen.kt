/*
 * Lists the user's payments as one card each, with name, amount, status and any created or paid
 * times. It offers a status re-check and a way back. It also defines paymentStatusRes, which turns
 * a status string into a string resource for both payment screens.
 */
package com.dorvanix.vpnapp

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorvanix.vpnapp.api.dto.PaymentResponse

@Composable
fun PaymentsScreen(
    payments: List<PaymentResponse>,
    checkError: String?,
    onBackToCabinet: () -> Unit,
    onCheckPayment: () -> Unit,
) {
    val muted = Color(0xFFB7BDE0)
    DarkScreenColumn(title = stringResource(R.string.payments_title)) {
        // An empty list shows a notice, and the check and back buttons below still render.
        if (payments.isEmpty()) {
            Text(text = stringResource(R.string.payments_empty_title), color = muted)
        }
        // Cards follow the list's order, since nothing here sorts the payments.
        payments.forEach { payment ->
            DarkCard {
                // A payment without a tariff name gets the default-tariff string.
                Text(
                    text = payment.tariffName
                        ?: stringResource(R.string.payment_history_default_tariff),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                // A missing amount shows a dash and a missing currency an empty string.
                Text(
                    text = stringResource(
                        R.string.payment_history_amount_format,
                        payment.amount ?: "—",
                        payment.currency.orEmpty(),
                    ),
                    color = muted,
                )
                // Status is uppercased first, so "paid" and "PAID" both show as paid. "CANCELLED"
                // and "CANCELED" share one string, and null or values such as "HOLD" show the
                // unknown text.
                Text(text = stringResource(paymentStatusRes(payment.status)), color = muted)
                // The created and paid times are inserted as given, and each line appears only
                // when its value is present.
                payment.createdAt?.let {
                    Text(
                        text = stringResource(R.string.payment_history_created_format, it),
                        color = muted,
                    )
                }
                payment.paidAt?.let {
                    Text(
                        text = stringResource(R.string.payment_history_paid_format, it),
                        color = muted,
                    )
                }
            }
        }
        // Errors appear after all cards, just above the check button.
        checkError?.let {
            Text(text = it, color = Color(0xFFFF8A8A))
        }
        Button(onClick = onCheckPayment, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payments_check_statuses))
        }
        OutlinedButton(onClick = onBackToCabinet, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.payments_back_to_cabinet))
        }
    }
}

/** The status string id for a payment status; also used by PaymentCreatedScreen. */
internal fun paymentStatusRes(status: String?): Int = when (status?.uppercase()) {
    "PENDING" -> R.string.payment_status_pending
    "PAID" -> R.string.payment_status_paid
    "FAILED" -> R.string.payment_status_failed
    "CANCELLED", "CANCELED" -> R.string.payment_status_cancelled
    "EXPIRED" -> R.string.payment_status_expired
    "REFUNDED" -> R.string.payment_status_refunded
    else -> R.string.payment_status_unknown
}
