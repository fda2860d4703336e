/*
 * Exercises server reachability, WireGuard connect and disconnect, and runtime status through
 * MainActivity on the stub backend. Each test creates an account, launches its sign-in link, waits
 * for the cabinet, and then calls getAccess before connect. connect taps the on-screen button and
 * answers the VPN permission request that Robolectric recorded. State is read from the activity's
 * AuthViewModel and vpnConnectionState, and every wait goes through until, so the main looper runs
 * between checks.
 */
package com.dorvanix.vpnapp

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.dorvanix.vpnapp.auth.AuthState
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** Servers, connect / disconnect and runtime status. */
@RunWith(RobolectricTestRunner::class)
class VpnTunnelTest {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Null until the auth state is Authorized, so the waits below can poll it before sign-in
     * finishes.
     */
    private val MainActivity.authorized get() = authViewModel.state.value as? AuthState.Authorized

    /** Launches the cabinet of a fresh account and returns the activity. */
    private fun ActivityScenario<MainActivity>.signedIn(account: String): MainActivity {
        compose.waitForText("$account@dratazo.test")
        lateinit var activity: MainActivity
        onActivity { activity = it }
        return activity
    }

    /** Gets this account's own profile (a profile of an earlier test may be cached). */
    private fun getAccess(activity: MainActivity) {
        // The wait below needs a config that differs from this one, not merely a non-null one;
        // that difference is what shows this account's own profile arrived.
        val cached = activity.authorized?.cabinet?.vpn?.config
        compose.clickText("Обновить доступ")
        until(20_000) { activity.authorized?.cabinet?.vpn?.config.let { it != null && it != cached } }
    }

    /** Taps "Подключить" and grants the VPN permission as the user would. */
    private fun connect(activity: MainActivity) {
        compose.clickText("Подключить")
        // The permission request is recorded only once this state is reached, so it is read after
        // the wait.
        until(10_000) { activity.vpnConnectionState == VpnConnectionUiState.WAITING_PERMISSION }
        val request = shadowOf(activity).nextStartedActivityForResult
        // Delivers RESULT_OK to the activity as though the system permission dialog had been
        // accepted.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        // As on a device, a granted permission is not asked for again.
        ShadowVpnService.setPrepareResult(null)
        awaitVpn(activity, VpnConnectionUiState.CONNECTED)
    }

    /** compose.waitUntil does not run the main looper under Robolectric; waitForIdle does. */
    private fun until(timeoutMs: Long, condition: () -> Boolean) =
        compose.waitUntil(timeoutMs) { compose.waitForIdle(); condition() }

    /**
     * Each connection-state change gets a 15 s cap.
     */
    private fun awaitVpn(activity: MainActivity, state: VpnConnectionUiState) =
        until(15_000) { activity.vpnConnectionState == state }

    @Test
    fun serversAreCheckedAfterSignInAndSelectingOneWhileConnectedReconnectsThere() {
        val account = newAccount()
        ActivityScenario.launch<MainActivity>(launchLink(account)).use { scenario ->
            val activity = scenario.signedIn(account)
            // Frankfurt (silent) is checked after Amsterdam: 2 attempts × 3 s.
            until(30_000) { activity.authorized?.serverReachability?.get("srv-de-1")?.available == false }
            // getValue fails the test if Amsterdam has no entry; by the checking order noted
            // above, it already has one.
            val amsterdam = activity.authorized!!.serverReachability.getValue("srv-nl-1")
            assertTrue("Amsterdam: $amsterdam", amsterdam.available == true)
            // The measured ping is read from the state so that the exact row text can be asserted.
            compose.onNodeWithText("NL · Доступен, ${amsterdam.pingMs!!} мс").assertExists()
            compose.onNodeWithText("DE · Проверка не прошла", substring = true).assertExists()

            getAccess(activity)
            connect(activity)
            // Kept to show that switching servers while connected fetched a new config.
            val before = activity.authorized!!.cabinet.vpn!!.config
            // Tapping another server while connected must reconnect there, so the wait needs both
            // CONNECTED and the new server name.
            compose.clickText("Frankfurt")
            until(20_000) {
                activity.vpnConnectionState == VpnConnectionUiState.CONNECTED &&
                    activity.authorized?.cabinet?.vpn?.serverName == "Frankfurt"
            }
            assertNotEquals(before, activity.authorized!!.cabinet.vpn!!.config)
            assertEquals("srv-de-1", activity.authorized!!.selectedServerId)
            assertTrue(activity.wireGuardManager.isConnected())
        }
    }

    @Test
    fun connectDisconnectBadConfigAndDisconnectWhenTheAppCloses() {
        val account = newAccount()
        // Not wrapped in use, because the activity has to stay open until the explicit close at
        // the end.
        val scenario = ActivityScenario.launch<MainActivity>(launchLink(account))
        val activity = scenario.signedIn(account)
        getAccess(activity)
        connect(activity)
        assertTrue(activity.wireGuardManager.isConnected())

        compose.clickText("Отключить")
        awaitVpn(activity, VpnConnectionUiState.DISCONNECTED)
        assertFalse(activity.wireGuardManager.isConnected())

        // A config string the tunnel cannot parse, passed in directly rather than through the UI.
        activity.connectWireGuard("not a config")
        awaitVpn(activity, VpnConnectionUiState.CONNECT_ERROR)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Не удалось подключиться: "))
        assertFalse(activity.wireGuardManager.isConnected())

        // After the error, the button connects again with the profile held in state.
        compose.clickText("Подключить")
        awaitVpn(activity, VpnConnectionUiState.CONNECTED)
        val manager = activity.wireGuardManager
        assertTrue(manager.isConnected())
        scenario.close() // finishes and destroys the activity
        // The manager is kept in a local because the activity is gone; the tunnel must be down
        // once it is destroyed.
        assertFalse(manager.isConnected())
    }

    @Test
    fun runtimeStatusIsLoadedOnceConnected() {
        // The two loads that follow getting access fail, so only the poll after connecting shows it.
        repeat(2) { StubBackend.failNext("api/peers/me/runtime-status", 503) }
        val account = newAccount()
        ActivityScenario.launch<MainActivity>(launchLink(account)).use { scenario ->
            val activity = scenario.signedIn(account)
            getAccess(activity)
            // Waits for both failed loads to settle, so a null runtimeStatus means they failed and
            // not that a load is still running.
            until(10_000) { activity.authorized?.runtimeStatusLoading == false }
            assertNull(activity.authorized!!.runtimeStatus)

            connect(activity)
            // These lines appear only after the runtime-status poll that follows connecting
            // succeeds.
            compose.waitForText("Последнее рукопожатие: ")
            compose.waitForText("Получено: ")
            compose.onNodeWithText("Соединение активно").assertExists()
        }
    }
}
