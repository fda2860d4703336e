package com.dorvanix.vpnapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchLinkTokenTest {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /** Launches [uri] and waits for [expected]; [forbidden] (an account) must not be signed in. */
    private fun launch(uri: String, expected: String, forbidden: String? = null) {
        ActivityScenario.launch<MainActivity>(viewIntent(uri)).use {
            compose.waitForText(expected)
            forbidden?.let { compose.onNodeWithText("$it@dratazo.test").assertDoesNotExist() }
        }
    }

    private fun tokenOf(account: String, token: String = "tok-${System.nanoTime()}") =
        token.also { StubBackend.addLaunchToken(it, account) }

    @Test
    fun telegramTokenComesFromQueryOrLastPathSegmentButNotFromPairDesktopLinks() {
        // Without a session: "telegram" alone and a pair-desktop path are not launch tokens.
        val a = newAccount()
        launch("dratazo://auth/telegram", "Вход через Telegram", forbidden = a.also { tokenOf(it, "telegram") })
        launch("dratazo://pair-desktop/${tokenOf(a)}", "Вход через Telegram", forbidden = a)

        val b = newAccount()
        launch("dratazo://auth/telegram/${tokenOf(b)}", "$b@dratazo.test")
        // The query parameter wins over the path segment.
        val c = newAccount()
        launch("dratazo://auth/telegram/${tokenOf(a)}?token=${tokenOf(c)}", "$c@dratazo.test", forbidden = a)
    }
}
