/*
 * Drives the purchase screens end to end through MainActivity against StubBackend. Each test signs
 * in a fresh account, goes from the cabinet to the tariffs and a preview, then picks a payment
 * method. StubBackend supplies the responses, is queried for the payments the app created, and can
 * be told to fail the next call or mark a payment paid. Outgoing links are read from Robolectric's
 * record of started activities and are never opened.
 */
package com.dorvanix.vpnapp

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Stars invoice, TON payment, payments history and the error screen, each from the
// cabinet of a fresh account signed in by its launch link.
@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {

    /**
     * Started in the constructor so the backend runs before any test launches its scenario.
     */
    init {
        StubBackend.start()
    }

    /**
     * An empty rule is used because each test launches MainActivity itself with its account's
     * launch link.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Opens the preview of tariff [index] (0 monthly, 1 yearly). */
    private fun openPreview(index: Int) {
        // Waiting first makes sure the tariff list has loaded before the buttons are indexed; an
        // index past the count fails the test.
        compose.waitForText("Выбрать")
        compose.onAllNodesWithText("Выбрать")[index].performScrollTo().performClick()
        compose.waitForText("Оформление подписки")
    }

    /** Lets a request started by a click finish. */
    private fun settle() = repeat(10) {
        // Ten 100 ms sleeps, each followed by an idle Compose, take about a second. This is used
        // where the screen should stay the same, so there is no new text to wait for.
        Thread.sleep(100)
        compose.waitForIdle()
    }

    private fun lastStartedUri(): String? {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        // nextStartedActivity removes and returns the oldest recorded intent, or null when none
        // remain. The sequence therefore drains the queue and keeps only the newest intent, and a
        // null result means nothing was started since the last call.
        return generateSequence { app.nextStartedActivity }.lastOrNull()?.dataString
    }

    @Test
    fun starsInvoiceForTheYearlyTariffThenBackToTariffsAndCabinet() {
        val account = newAccount()
        ActivityScenario.launch<MainActivity>(launchLink(account)).use {
            compose.waitForText("$account@dratazo.test")
            compose.clickText("Купить подписку")
            compose.waitForText("Выбрать")
            // TRIAL and inactive tariffs are left out; the fiat price wins over Stars and TON.
            compose.onAllNodesWithText("Выбрать").assertCountEquals(2)
            compose.onNodeWithText("Пробный период").assertDoesNotExist()
            compose.onNodeWithText("Подписка на 3 месяца").assertDoesNotExist()
            compose.onNodeWithText("1990 RUB").assertExists()
            openPreview(1)
            compose.onNodeWithText("1990 RUB · 365 дн.").assertExists()
            compose.clickText("Telegram Stars")
            compose.waitForText("Счёт в Telegram Stars")
            compose.onNodeWithText("Тариф: Подписка на 1 год").assertExists()
            // The router passes the amount in hundredths: the stand-in's 1500 shows as 15.00.
            compose.onNodeWithText("Сумма: 1500.00 XTR").assertExists()
            // Each invoice request creates exactly one payment, so a second request sent on the
            // same click would make this 2.
            assertEquals(1, StubBackend.paymentIds(account).size)
            compose.clickText("Открыть Telegram")
            // Only the recorded intent's URI is compared.
            assertEquals("https://t.me/", lastStartedUri())
            compose.clickText("К тарифам")
            compose.waitForText("Выбрать")
            compose.clickText("В кабинет")
            compose.waitForText("$account@dratazo.test")
        }
    }

    @Test
    fun tonPaymentShowsTheWalletStaysWhilePendingAndReturnsToTheCabinetOncePaid() {
        // A null planType registers the account without a subscription, so the cabinet starts
        // inactive and only the paid payment can activate it.
        val account = newAccount(planType = null)
        ActivityScenario.launch<MainActivity>(launchLink(account)).use {
            compose.waitForText("Подписка не активна")
            compose.clickText("Купить подписку")
            openPreview(0)
            compose.clickText("TON")
            compose.waitForText("Адрес кошелька: UQStubTonWallet0000000000000000000000000000000000")
            compose.onNodeWithText("Сеть: TON").assertExists()
            compose.clickText("Проверить оплату")
            // While the payment is pending there is no text change to wait for, so settle lets the
            // check finish before the asserts.
            settle()
            compose.onNodeWithText("Ожидает оплаты").assertExists()
            // A pending check keeps the payment screen and does not return to the cabinet.
            compose.onNodeWithText("$account@dratazo.test").assertDoesNotExist()
            // single() also asserts that exactly one payment was created.
            StubBackend.markPaymentPaid(StubBackend.paymentIds(account).single())
            compose.clickText("Проверить оплату")
            compose.waitForText("Подписка активна")
            compose.onNodeWithText("$account@dratazo.test").assertExists()
        }
    }

    @Test
    fun paymentsHistoryListsTheCreatedPaymentAndChecksItsStatus() {
        val account = newAccount()
        ActivityScenario.launch<MainActivity>(launchLink(account)).use {
            compose.waitForText("$account@dratazo.test")
            compose.clickText("Купить подписку")
            openPreview(1)
            compose.clickText("Банковская карта")
            compose.waitForText("Перейти к оплате")
            val paymentId = StubBackend.paymentIds(account).single()
            compose.clickText("Перейти к оплате")
            // The card payment URL is the backend base URL followed by pay/ and the payment id.
            assertEquals("${StubBackend.baseUrl}pay/$paymentId", lastStartedUri())
            compose.clickText("В кабинет")
            compose.waitForText("Мои платежи")
            compose.clickText("Мои платежи")
            compose.waitForText("Проверить статусы")
            compose.onNodeWithText("Подписка на 1 год").assertExists()
            compose.onNodeWithText("1990 RUB").assertExists()
            compose.onNodeWithText("Ожидает оплаты").assertExists()
            StubBackend.markPaymentPaid(paymentId)
            compose.clickText("Проверить статусы")
            // The substring wait matches a status line with a value after the colon, and the exact
            // match below then needs a node whose whole text is the status label.
            compose.waitForText("Оплачен: ")
            compose.onNodeWithText("Оплачен").assertExists()
            compose.clickText("В кабинет")
            compose.waitForText("Купить подписку")
        }
    }

    @Test
    fun errorScreenRetriesTariffsInvoiceAndPaymentThenGoesToTheCabinetOrLogsOut() {
        val account = newAccount()
        val email = "$account@dratazo.test"
        ActivityScenario.launch<MainActivity>(launchLink(account)).use {
            compose.waitForText(email)
            // failNext fails only the next call to that path with the given status, so the retry
            // that follows succeeds.
            StubBackend.failNext("api/tariffs", 500)
            compose.clickText("Купить подписку")
            compose.waitForText("Внутренняя ошибка сервера")
            compose.clickText("Повторить")
            openPreview(0)

            // When a message is given, the error screen shows that text instead of the generic
            // server error.
            StubBackend.failNext("api/payments/telegram-stars", 500, "Счёт не создан")
            compose.clickText("Telegram Stars")
            compose.waitForText("Счёт не создан")
            compose.clickText("Повторить")
            compose.waitForText("Счёт в Telegram Stars")
            compose.clickText("К тарифам")
            openPreview(0)

            // This fails the creation of the TON payment, while the Stars invoice above went
            // through its own path.
            StubBackend.failNext("api/payments", 500, "Платёж не создан")
            compose.clickText("TON")
            compose.waitForText("Платёж не создан")
            compose.clickText("Повторить")
            compose.waitForText("Адрес кошелька")
            compose.clickText("В кабинет")
            compose.waitForText(email)

            // The last two failures test the remaining exits from the error screen: first to the
            // cabinet, then logout to the login screen.
            StubBackend.failNext("api/tariffs", 500)
            compose.clickText("Купить подписку")
            compose.waitForText("Внутренняя ошибка сервера")
            compose.clickText("В кабинет")
            compose.waitForText("Купить подписку")

            StubBackend.failNext("api/tariffs", 500)
            compose.clickText("Купить подписку")
            compose.waitForText("Внутренняя ошибка сервера")
            compose.clickText("Выйти")
            compose.waitForText("Вход через Telegram")
        }
    }
}
