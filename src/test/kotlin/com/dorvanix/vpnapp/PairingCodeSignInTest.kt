/*
 * Covers sign-in by pairing code. A malformed code is refused before any request is sent, and a
 * fresh six-digit code typed into the field opens the account's cabinet.
 */
package com.dorvanix.vpnapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PairingCodeSignInTest {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun malformedCodeIsRefusedLocallyAndAValidCodeOpensTheCabinet() {
        val account = newAccount()
        // Registered as is: were "12ab" sent, the stand-in would sign this account in.
        StubBackend.addPairingCode("12ab", account)
        compose.waitForText("Вход через Telegram")
        // The code is sent to the view model directly, so the letters reach its format check
        // without passing through the input field.
        compose.activity.authViewModel.loginByPairingCode("12ab")
        compose.waitForText("Код подключения состоит из 4–6 цифр")
        // Logging out clears the error state and returns to the login screen for the second
        // attempt.
        compose.clickText("Выйти")
        compose.waitForText("Вход через Telegram")

        // This always gives six digits for a non-negative nanoTime; for example, 1234567890 %
        // 900000 = 667890, plus 100000 gives 767890.
        val code = (100_000 + System.nanoTime() % 900_000).toString()
        StubBackend.addPairingCode(code, account)
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput(code)
        compose.clickText("Войти по коду")
        compose.waitForText("$account@dratazo.test")
    }
}
