/*
 * Signs in through a launch link on the stub backend and checks that a link works only once: the
 * first launch reaches the cabinet showing the account's address, and the second launch of the
 * same intent shows the spent-link error instead.
 */
package com.dorvanix.vpnapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelegramLinkSignInTest {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launchLinkOpensTheCabinetAndASpentLinkShowsItsOwnError() {
        val account = newAccount()
        val link = launchLink(account)
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitForText("$account@dratazo.test")
        }
        // Reuses the same link intent, so the backend sees that link for the second time.
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitForText("Ссылка входа устарела или уже была использована")
        }
    }
}
