/*
 * Checks that with no saved session and no reachable backend, the app still reaches the login
 * screen and shows both sign-in options.
 */
package com.dorvanix.vpnapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.net.ServerSocket
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    init {
        // A port that was free a moment ago: nothing answers there, so the update check fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        // This is set in the constructor, before the rule launches MainActivity, so the app starts
        // with the unreachable base URL and its update check fails.
        System.setProperty("dratazo.api.baseUrl", "http://127.0.0.1:$closedPort/")
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun withoutSessionOrBackendTheLoginScreenShows() {
        compose.waitUntilAtLeastOneExists(hasText("Вход через Telegram"), 15_000)
        compose.onNodeWithText("Вход по коду").assertExists()
    }
}
