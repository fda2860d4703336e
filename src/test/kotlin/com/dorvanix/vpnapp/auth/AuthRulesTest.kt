/*
 * Tests AuthRepository against CraftedBackend, a local HTTP server whose replies each test sets
 * per path and which records every request, and also tests AuthViewModel.userFriendlyErrorMessage.
 * The base URL goes into a system property in init, which must happen before ApiClient is first
 * used in this JVM. Each test starts from reset: no replies, no recorded hits, and tokens acc/ref
 * in the AuthStore. Failures surface as IllegalStateException messages, which failure returns for
 * comparison. hits lets a test count requests and inspect their headers or bodies.
 */
package com.dorvanix.vpnapp.auth

import androidx.test.core.app.ApplicationProvider
import com.dorvanix.vpnapp.api.dto.MeResponse
import com.dorvanix.vpnapp.api.dto.SubscriptionResponse
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Crafted replies by path on 127.0.0.1, and the requests received. */
private object CraftedBackend {
    /**
     * One recorded request: its headers and its body decoded as text.
     */
    class Hit(val headers: Headers, val body: String)

    /**
     * Keyed by path without surrounding slashes; each value is a function, so a reply can depend
     * on the request headers.
     */
    val replies = ConcurrentHashMap<String, (Headers) -> Pair<Int, String>>()
    /**
     * The lists are synchronized because the server thread appends to them while the test thread
     * reads.
     */
    val hits = ConcurrentHashMap<String, MutableList<Hit>>()
    // Lazy: the start thread runs code of this object, so not during its class initialisation.
    val url: String by lazy {
        /**
         * Port 0 lets the OS choose a free port, which is read back into the URL below.
         */
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trim('/')
            val hit = Hit(exchange.requestHeaders, exchange.requestBody.readBytes().decodeToString())
            hits.getOrPut(path) { Collections.synchronizedList(mutableListOf()) } += hit
            // A path with no reply set answers 404 with an empty body.
            val (status, body) = replies[path]?.invoke(hit.headers) ?: (404 to "")
            val bytes = body.toByteArray()
            // -1 tells HttpServer there is no body, which an empty reply needs; otherwise the
            // exact byte length is declared.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
        Thread { http.start() }.apply { isDaemon = true; start(); join() }
        "http://127.0.0.1:${http.address.port}/"
    }
}

// AuthRepository's rules against crafted replies, and AuthViewModel.userFriendlyErrorMessage.
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {

    init {
        // Before anything touches ApiClient in this JVM.
        System.setProperty("dratazo.api.baseUrl", CraftedBackend.url)
    }

    /**
     * Uses the real application context, so this store's data is shared by this class's tests.
     */
    private val store = AuthStore(ApplicationProvider.getApplicationContext())
    private val repository = AuthRepository(store)

    /**
     * Runs a suspend call on the test thread and returns its result.
     */
    private fun <T> call(block: suspend () -> T): T = runBlocking { block() }

    private fun reply(path: String, status: Int, body: String) {
        // A fixed reply that ignores the headers; it replaces any earlier reply for the path.
        CraftedBackend.replies[path] = { status to body }
    }

    /**
     * Empty if the path was never requested.
     */
    private fun hits(path: String) = CraftedBackend.hits[path].orEmpty()

    /**
     * Fails unless the block throws IllegalStateException, and returns that exception's message.
     */
    private fun failure(block: suspend () -> Any?): String? =
        assertThrows(IllegalStateException::class.java) { call(block) }.message

    @Before
    fun reset() {
        CraftedBackend.replies.clear()
        CraftedBackend.hits.clear()
        // Every test starts signed in with these tokens, so requests carry Bearer acc.
        call { store.saveTokens(accessToken = "acc", refreshToken = "ref") }
    }

    @Test
    fun tariffsAreFilteredTitledAndPricedByTheRules() {
        reply(
            "api/tariffs", 200,
            """[
                {"id":"m","name":"string","planType":"MONTHLY","price":"199","currency":"RUB","telegramStarsAmount":150,"durationDays":30},
                {"id":"y","name":" ","planType":"yearly","price":"1990","currency":" ","telegramStarsAmount":1500,"tonAmount":"11","durationDays":365},
                {"id":"q","name":" Квартал ","planType":"QUARTERLY","tonAmount":"3.3","durationDays":90},
                {"id":"e","planType":"CUSTOM","durationDays":4999},
                {"id":"off","planType":"MONTHLY","durationDays":30,"active":false},
                {"id":"t","planType":"trial","durationDays":3},
                {"id":"z","planType":"MONTHLY","durationDays":0},
                {"id":"big","planType":"MONTHLY","durationDays":5000},
                {"id":"nd","planType":"MONTHLY"},
                {"id":" ","planType":"MONTHLY","durationDays":30},
                {"planType":"MONTHLY","durationDays":30},
                {"id":"np","planType":"","durationDays":30}
            ]""",
        )
        // Only the first four entries pass. Inactive, trial, 0-day, 5000-day and duration-less
        // entries are dropped, as are those with a blank or missing id or a blank planType, while
        // 4999 days is kept. Titles come from a trimmed, non-blank name other than "string", then
        // from the plan type, else "Тариф". Price is tried first with a non-blank currency, then
        // Stars, then TON, else "Цена не указана". For example, y has a blank currency, so it
        // shows 1500 Stars. planType is passed through as sent.
        assertEquals(
            listOf(
                TariffUi("m", "Подписка на 1 месяц", "MONTHLY", "199 RUB", "30 дн."),
                TariffUi("y", "Подписка на 1 год", "yearly", "1500 Stars", "365 дн."),
                TariffUi("q", "Квартал", "QUARTERLY", "3.3 TON", "90 дн."),
                TariffUi("e", "Тариф", "CUSTOM", "Цена не указана", "4999 дн."),
            ),
            call { repository.loadTariffs() },
        )
        // single() also proves the list was fetched with exactly one request.
        assertEquals("Bearer acc", hits("api/tariffs").single().headers.getFirst("Authorization"))
    }

    @Test
    fun backendErrorMessageIsTakenFromTheErrorBody() {
        val long = "x".repeat(301)
        // Each row is status, body and expected message. message, error, detail and reason are
        // tried in that order, and blank ones are skipped. A JSON body with none of them, or a
        // non-JSON body, is used trimmed. An empty body, or one over 300 characters, becomes HTTP
        // plus the status; for example, 301 x characters give HTTP 500, as does a short JSON
        // object holding a long value.
        listOf(
            Triple(422, """{"message":"Тариф закрыт","error":"E"}""", "Тариф закрыт"),
            Triple(500, """{"message":"","error":"E1","detail":"D"}""", "E1"),
            Triple(500, """{"detail":"D1","reason":"R"}""", "D1"),
            Triple(500, """{"reason":"R1"}""", "R1"),
            Triple(500, """{"code":7}""", """{"code":7}"""),
            Triple(503, "  Service down  ", "Service down"),
            Triple(500, "y".repeat(300), "y".repeat(300)),
            Triple(500, long, "HTTP 500"),
            Triple(500, """{"code":"$long"}""", "HTTP 500"),
            Triple(502, "", "HTTP 502"),
        ).forEach { (status, body, expected) ->
            reply("api/tariffs", status, body)
            // The body doubles as the assertion message, so a failing row can be identified.
            assertEquals(body, expected, failure { repository.loadTariffs() })
        }
        // None of these error statuses triggered a token refresh.
        assertEquals(0, hits("api/auth/refresh").size)
    }

    @Test
    fun a401IsRefreshedOnceThenTheRetryOrRefreshErrorIsThrown() {
        // Only the refreshed token is accepted, so the first call runs as 401, then refresh, then
        // retry.
        CraftedBackend.replies["api/tariffs"] = { headers ->
            if (headers.getFirst("Authorization") == "Bearer new") 200 to "[]" else 401 to """{"message":"Токен истёк"}"""
        }
        reply("api/auth/refresh", 200, """{"accessToken":"new","refreshToken":"r2"}""")
        assertEquals(emptyList<TariffUi>(), call { repository.loadTariffs() })
        // Both tokens from the refresh reply are stored.
        assertEquals("new" to "r2", call { store.getAccessToken() to store.getRefreshToken() })
        // The refresh request carries the stored refresh token ref in its body.
        assertTrue(hits("api/auth/refresh").single().body.contains("\"ref\""))

        // A second 401 after the refresh is not refreshed again.
        CraftedBackend.hits.clear()
        reply("api/tariffs", 401, """{"message":"Доступ отозван"}""")
        reply("api/auth/refresh", 200, """{"accessToken":"newer","refreshToken":"r3"}""")
        assertEquals("Доступ отозван", failure { repository.loadTariffs() })
        // One call, one retry and one refresh: the retry's 401 message is thrown as is.
        assertEquals(2 to 1, hits("api/tariffs").size to hits("api/auth/refresh").size)

        // A 401 from the refresh itself ends the call with the session-expired message.
        reply("api/auth/refresh", 401, """{"message":"Сессия истекла. Выполните вход заново."}""")
        assertEquals("Сессия истекла. Выполните вход заново.", failure { repository.loadTariffs() })

        call { store.clear() }
        // With no tokens stored, a fixed no-session message is thrown.
        assertEquals("Сессия отсутствует. Выполните вход заново.", failure { repository.loadTariffs() })
    }

    // One test: the DataStore is shared by this class's tests and a cached config cannot be removed.
    @Test
    fun cabinetFallsBackToTheCachedProfileOnlyForNonAuthErrors() {
        // With nothing cached yet, a server error gives a fixed cabinet message rather than the
        // backend's own.
        reply("api/auth/me", 500, """{"message":"База недоступна"}""")
        assertEquals(
            "Не удалось обновить кабинет. Подключитесь через Telegram-бота.",
            failure { repository.loadCabinet() },
        )

        call {
            store.saveUser(userId = "u1", email = "cached@dratazo.test", role = "USER")
            store.saveSubscriptionCache(status = "ACTIVE", planType = "YEARLY", expiresAt = "2027-01-01")
            store.saveVpnCache(
                config = "cfg", serverName = "Amsterdam", countryCode = "NL",
                assignedIp = "10.8.0.2", externalIp = "e", endpoint = "e:51820",
                healthStatus = "HEALTHY", pingMs = 12.5, currentLoad = 40,
            )
            // Blank and null values keep what is stored.
            store.saveVpnCache(
                config = " ", serverName = null, countryCode = "", assignedIp = null, externalIp = " ",
                endpoint = "", healthStatus = null, pingMs = null, currentLoad = null,
            )
        }
        // The second save changed nothing, so the first save's values come back with isOfflineMode
        // set and a fixed offline error.
        assertEquals(
            CabinetInfo(
                user = MeResponse("u1", "cached@dratazo.test", "USER"),
                subscription = SubscriptionResponse("ACTIVE", "YEARLY", "2027-01-01"),
                vpn = VpnInfo(
                    null, "cfg", "Amsterdam", "NL", "10.8.0.2", "e",
                    "e:51820", "ACTIVE", "HEALTHY", 12.5, 40,
                ),
                error = "Нет связи с сервером. Используется сохранённый профиль.",
                isOfflineMode = true,
            ),
            call { repository.loadCabinet() },
        )

        // Auth failures are rethrown for the login screen even with a cached profile.
        reply("api/auth/me", 401, "")
        reply("api/auth/refresh", 401, """{"message":"Refresh token expired"}""")
        // A refresh 401 gives the fixed session-expired text rather than the reply's English
        // message, and the cached profile is not used.
        assertEquals("Сессия истекла. Выполните вход заново.", failure { repository.loadCabinet() })
        reply("api/auth/me", 401, """{"message":"Unauthorized: token revoked"}""")
        reply("api/auth/refresh", 200, """{"accessToken":"a2","refreshToken":"r2"}""")
        // When the refresh succeeds but the retry still gets 401, that message is rethrown instead
        // of falling back to the cache.
        assertEquals("Unauthorized: token revoked", failure { repository.loadCabinet() })
        call { store.clear() }
        assertEquals("Сессия отсутствует. Выполните вход заново.", failure { repository.loadCabinet() })
    }

    @Test
    fun appUpdateIsOptionalRequiredOrNone() {
        // Each call replaces the reply and checks again, so the cases run in sequence against the
        // same repository.
        fun update(body: String): AppUpdateInfo? {
            reply("api/app-version/android", 200, body)
            return call { repository.checkAppUpdate() }
        }
        // The app sends version code 8 (asserted at the end), so latest 9 is an update, and with
        // min 1 and required false it is optional.
        assertEquals(
            AppUpdateInfo(9, "2.2.0", 1, "u", "m", required = false),
            update("""{"latestVersionCode":9,"latestVersionName":"2.2.0","minSupportedVersionCode":1,"apkUrl":"u","message":"m","required":false}"""),
        )
        // Min 9 is above the app's 8, so the update is required even without a required field; the
        // missing name falls back to the code as text.
        assertEquals(AppUpdateInfo(8, "8", 9, null, null, required = true), update("""{"latestVersionCode":8,"minSupportedVersionCode":9}"""))
        assertEquals(true, update("""{"latestVersionCode":8,"minSupportedVersionCode":1,"required":true}""")?.required)
        // Latest equal to the app's 8 gives no update, latest 7 is older, and a reply without a
        // latest code gives null even when marked required.
        assertNull(update("""{"latestVersionCode":8,"minSupportedVersionCode":8,"required":false}"""))
        assertNull(update("""{"latestVersionCode":7}"""))
        assertNull(update("""{"minSupportedVersionCode":99,"required":true}"""))
        // The last request carries the app's own version code in this header.
        assertEquals("8", hits("api/app-version/android").last().headers.getFirst("X-App-Version-Code"))
    }

    @Test
    fun userFriendlyMessageChecksItsBranchesInOrder() {
        val viewModel = AuthViewModel(repository)
        // Wraps each message in an IllegalStateException with the same fallback text.
        fun friendly(message: String?) =
            viewModel.userFriendlyErrorMessage(IllegalStateException(message), "Не удалось загрузить")

        // Device-limit text wins over "400"; the subscription markers lose to 400, 401 and 403.
        assertTrue(friendly("HTTP 400: Достигнут лимит устройств: 3").startsWith("🚫 Лимит устройств исчерпан."))
        assertTrue(friendly("400 Подписка не найдена").startsWith("Не удалось выполнить действие."))
        assertTrue(friendly("401 SUBSCRIPTION_EXPIRED").startsWith("Сессия приложения истекла."))
        assertTrue(friendly("403 Подписка не найдена").startsWith("Действие сейчас недоступно"))
        assertTrue(friendly("Подписка не найдена").startsWith("Активная подписка не найдена."))
        assertTrue(friendly("SUBSCRIPTION_EXPIRED").startsWith("Срок подписки истёк."))
        // 404 gives a fixed text without the fallback prefix; server errors, timeouts and
        // connection failures are prefixed with it.
        assertEquals("Запрошенные данные не найдены.", friendly("HTTP 404"))
        assertEquals("Не удалось загрузить. На сервере произошла ошибка, попробуйте позже.", friendly("HTTP 500"))
        assertEquals("Не удалось загрузить. Сервер долго не отвечает, попробуйте позже.", friendly("SocketTimeoutException: timeout"))
        assertEquals("Не удалось загрузить. Проверьте интернет-соединение.", friendly("Failed to connect to /127.0.0.1:1"))
        // An unmatched message of up to 120 characters is shown as is; a longer one is replaced by
        // the fallback text alone.
        assertEquals("Тариф не найден", friendly("Тариф не найден"))
        assertEquals("x".repeat(120), friendly("x".repeat(120)))
        assertEquals("Не удалось загрузить", friendly("x".repeat(121)))
    }
}
