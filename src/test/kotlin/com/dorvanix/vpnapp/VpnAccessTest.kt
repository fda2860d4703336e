/*
 * Drives the get-access button end to end on the stub backend. An account created with planType =
 * null gets a no-subscription message. A subscribed account gets a profile whose server and
 * address are shown, and a renewal then replaces its config. The config is read straight from the
 * activity's AuthViewModel state, so the renewal can be detected as a changed value rather than as
 * changed text.
 */
package com.dorvanix.vpnapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.dorvanix.vpnapp.auth.AuthState
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VpnAccessTest {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun getAccessShowsTheProfileRenewGivesANewConfigAndNoSubscriptionShowsOnTheCabinet() {
        // First, while no profile is cached in this class's store.
        val unsubscribed = newAccount(planType = null)
        ActivityScenario.launch<MainActivity>(launchLink(unsubscribed)).use {
            compose.waitForText("$unsubscribed@dratazo.test")
            compose.clickText("Получить доступ")
            // The backend's "Нет активной подписки" (the view model's own "У вас нет …" also matches).
            compose.waitUntilAtLeastOneExists(hasText("нет активной подписки", substring = true, ignoreCase = true), 20_000)
        }

        val account = newAccount()
        ActivityScenario.launch<MainActivity>(launchLink(account)).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            // Null while the state is not Authorized or holds no VPN profile, which makes it
            // usable inside the wait below.
            fun config() = (activity.authViewModel.state.value as? AuthState.Authorized)?.cabinet?.vpn?.config

            compose.waitForText("$account@dratazo.test")
            compose.clickText("Получить доступ")
            compose.waitForText("Сервер: Amsterdam")
            // Matches only the address prefix, so any host part passes.
            compose.onNodeWithText("Внутренний адрес: 10.8.0.", substring = true).assertExists()
            compose.onNodeWithText("Подключить").assertExists()

            // Captured before the renewal; the !! fails the test if no profile reached the state.
            val first = config()!!
            compose.clickText("Обновить доступ")
            // waitUntil does not run the main looper under Robolectric; waitForIdle does.
            compose.waitUntil(20_000) { compose.waitForIdle(); config().let { it != null && it != first } }
            // The server stays the same after the renewal; only the config has to differ.
            compose.onNodeWithText("Сервер: Amsterdam").assertExists()
        }
    }
}
