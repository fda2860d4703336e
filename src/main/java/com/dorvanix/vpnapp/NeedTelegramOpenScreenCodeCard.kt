/*
 * Shows a card where the user types a numeric login code and submits it. The code text lives in a
 * MutableState owned by the caller. The text field writes filtered input back into that state.
 * Each write recomposes the card, so the button's enabled flag is worked out again from the new
 * value. Tapping the button passes the current code to onLoginByCode. Because the caller holds the
 * state, it can prefill or clear the field, and the value outlives this composable.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws the card without keeping any state of its own. The only input it changes is pairingCode,
 * and the only output is the onLoginByCode callback.
 */
@Composable
fun NeedTelegramOpenScreenCodeCard(
    onLoginByCode: (String) -> Unit,
    pairingCode: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.login_code_title),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )

        Text(
            text = stringResource(R.string.login_code_description),
            modifier = Modifier.padding(top = 10.dp),
            color = Color(0xFFB7BDE0),
            style = MaterialTheme.typography.bodyMedium,
        )

        // The field shows pairingCode.value exactly as stored. For example, pasting "12-34 567"
        // stores "123456": the filter removes '-' and ' ', and take(6) drops the '7'.
        // KeyboardType.Number only asks for a numeric keypad, so pasted text still passes through
        // this filter. Char.isDigit follows Unicode, so digits from other scripts also get
        // through.
        OutlinedTextField(
            value = pairingCode.value,
            onValueChange = { value ->
                // Keep digits only, at most six of them
                pairingCode.value = value.filter { it.isDigit() }.take(6)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.dp),
            textStyle = LocalTextStyle.current.copy(
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 2.sp,
            ),
            label = { Text(text = stringResource(R.string.login_code_label)) },
            placeholder = { Text(text = stringResource(R.string.login_code_placeholder)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                disabledTextColor = Color(0xFF7F8699),
                focusedContainerColor = Color(0xFF101218),
                unfocusedContainerColor = Color(0xFF101218),
                disabledContainerColor = Color(0xFF101218),
                cursorColor = Color(0xFF9EAAFF),
                focusedBorderColor = Color(0xFF8FA0FF),
                unfocusedBorderColor = Color(0xFF4E556A),
                disabledBorderColor = Color(0xFF353A4A),
                focusedLabelColor = Color(0xFF9EAAFF),
                unfocusedLabelColor = Color(0xFFB7BDE0),
                focusedPlaceholderColor = Color(0xFF7F8699),
                unfocusedPlaceholderColor = Color(0xFF7F8699),
            ),
        )

        // Since the filter caps the code at six characters, the button is enabled only for 4 to 6
        // digits. For example, "" or "123" disables it and "1234" enables it, so a tap can never
        // send fewer than four digits.
        val buttonEnabled = pairingCode.value.length >= 4
        // The lambda reads pairingCode.value when the tap happens, not when the card was last
        // composed, so it sends whatever the field holds at that moment.
        Button(
            onClick = { onLoginByCode(pairingCode.value) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp)
                .height(52.dp),
            enabled = buttonEnabled,
            shape = RoundedCornerShape(18.dp),
        ) {
            Text(text = stringResource(R.string.login_code_button))
        }

        // Small secondary hint under the button. It is always shown, whether or not the button is
        // enabled.
        Text(
            text = stringResource(R.string.login_code_hint),
            modifier = Modifier.padding(top = 10.dp),
            color = Color(0xFF8D93A8),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
