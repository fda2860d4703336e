/*
 * Checks the two links on the login screen: the bot button, and the proxy help list, where opening
 * a proxy must start a Telegram proxy link and the back button returns to login.
 */
package com.dorvanix.vpnapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenLinksTest {

    /**
     * Started in the constructor so the backend is already up when the rule launches MainActivity.
     */
    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun telegramBotButtonOpensTheBot() {
        compose.waitForText("Вход через Telegram")
        compose.clickText("Открыть Telegram-бота")
        assertViewStarted("tg://resolve?domain=")
    }

    @Test
    fun telegramHelpListsCheckedProxiesOpensOneAndGoesBack() {
        compose.waitForText("Вход через Telegram")
        compose.clickText("Telegram не открывается?")
        // The longer timeout allows for the proxy checks, which finish before the numbered proxies
        // appear.
        compose.waitForText("Прокси #1", timeoutMs = 30_000)
        // Exactly three proxies on the local host are expected, matched by the start of their
        // shown address.
        compose.onAllNodesWithText("127.0.0.1:", substring = true).assertCountEquals(3)
        compose.onAllNodesWithText("Открыть и подключить")[0].performScrollTo().performClick()
        assertViewStarted("tg://proxy?server=127.0.0.1&port=")
        compose.clickText("Возможно позже")
        compose.waitForText("Вход через Telegram")
    }
}
