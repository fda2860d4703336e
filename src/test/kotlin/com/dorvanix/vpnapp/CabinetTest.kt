package com.dorvanix.vpnapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.dorvanix.vpnapp.auth.AuthState
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CabinetTest {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun cabinetShowsItsDataThenTheCachedProfileOfflineAndReloadsAfterATokenRefresh() {
        val account = newAccount()
        ActivityScenario.launch<MainActivity>(launchLink(account)).use { scenario ->
            compose.waitForText("$account@dratazo.test")
            compose.onNodeWithText("Подписка активна").assertExists()
            compose.onNodeWithText("Месячная подписка").assertExists()
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            val until = (activity.authViewModel.state.value as AuthState.Authorized).cabinet.subscription!!.expiresAt
            compose.onNodeWithText("Действует до $until").assertExists()

            compose.clickText("Получить доступ")
            compose.waitForText("Сервер: Amsterdam")

            // The server fails: the cabinet comes from the cache, with the offline note.
            StubBackend.failNext("api/auth/me", 503)
            compose.clickText("Обновить")
            compose.waitForText("Нет связи с сервером: показаны сохранённые данные")
            compose.onNodeWithText("Сервер: Amsterdam").assertExists()
            // The runtime status load that follows the refresh ends first: two refreshes at once
            // would race for the one-time refresh token.
            compose.waitUntil(20_000) {
                compose.waitForIdle()
                !(activity.authViewModel.state.value as AuthState.Authorized).runtimeStatusLoading
            }

            // The access token expires and the plan changes: only a load through the token
            // refresh shows the new plan (a failed load keeps the old cabinet).
            StubBackend.expireAccessTokens(account)
            StubBackend.addAccount(id = account, email = "$account@dratazo.test", planType = "YEARLY")
            compose.clickText("Обновить")
            compose.waitForText("Годовая подписка")
            compose.onNodeWithText("Нет связи с сервером: показаны сохранённые данные").assertDoesNotExist()
        }
    }
}
