/*
 * Covers the actions of a signed-in user: logout, answering the desktop pairing dialog that a
 * pair-desktop link opens, and the QR button when Play Services are absent. Each case starts from
 * a fresh account signed in by its launch link.
 */
package com.dorvanix.vpnapp

import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvanix.vpnapp.auth.AuthStore
import com.dorvanix.vpnapp.stub.StubBackend
import com.google.mlkit.common.sdkinternal.MlKitContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignedInSessionTest {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Runs block while a fresh account's cabinet is on screen, then closes the scenario.
     */
    private fun signedIn(block: () -> Unit) {
        val account = newAccount()
        ActivityScenario.launch<MainActivity>(launchLink(account)).use {
            compose.waitForText("$account@dratazo.test")
            block()
        }
    }

    @Test
    fun logoutReturnsToLoginAndForgetsTheSession() = signedIn {
        compose.clickText("Выйти")
        compose.waitForText("Вход через Telegram")
        // getAccessToken is suspending, hence runBlocking; a null token shows that the stored
        // session was cleared, not just that the screen changed.
        assertNull(runBlocking { AuthStore(ApplicationProvider.getApplicationContext()).getAccessToken() })
    }

    private fun answerPairingQuestion(button: Int) {
        // Presses a button on the newest dialog, then drains the main looper so the click's work
        // runs before the test continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun desktopPairingLinkIsConfirmedOnlyWhenTheUserAgreesAndAnUnknownOneIsNotFound() {
        // This only leaves a stored session behind, so the pair-desktop launches below find the
        // user signed in.
        signedIn {}
        val token = "desk-${System.nanoTime()}"
        StubBackend.addDesktopPairingToken(token)
        ActivityScenario.launch<MainActivity>(viewIntent("dratazo://pair-desktop?token=$token")).use {
            answerPairingQuestion(DialogInterface.BUTTON_NEGATIVE)
            compose.waitForText("@dratazo.test")
            // Declining keeps the cabinet and leaves the token unconfirmed in StubBackend.
            assertFalse(StubBackend.isDesktopPairingConfirmed(token))
        }
        ActivityScenario.launch<MainActivity>(viewIntent("dratazo://pair-desktop?token=$token")).use {
            answerPairingQuestion(DialogInterface.BUTTON_POSITIVE)
            compose.waitForText("Вход на ПК подтвержден")
            assertTrue(StubBackend.isDesktopPairingConfirmed(token))
        }
        // A token that StubBackend never registered gets a not-found message and no success note.
        ActivityScenario.launch<MainActivity>(viewIntent("dratazo://pair-desktop?token=unknown-$token")).use {
            answerPairingQuestion(DialogInterface.BUTTON_POSITIVE)
            compose.waitForText("не найден")
            compose.onNodeWithText("Вход на ПК подтвержден", substring = true).assertDoesNotExist()
        }
    }

    @Test
    fun qrButtonWithoutPlayServicesShowsTheScannerToast() = signedIn {
        MlKitContext.initializeIfNeeded(ApplicationProvider.getApplicationContext())
        compose.clickText("Войти в приложение на ПК")
        // The looper is idled inside the wait because the toast is posted there; startsWith allows
        // more text after the fixed prefix.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast()?.startsWith("Сканер QR-кодов недоступен") == true
        }
    }
}
