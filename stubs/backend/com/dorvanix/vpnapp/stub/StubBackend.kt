// Stands in for the DrataZo backend (sign-in, subscriptions, billing, VPN control) over plain HTTP on 127.0.0.1.
package com.dorvanix.vpnapp.stub

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors

object StubBackend {

    private class HttpError(val status: Int, message: String) : Exception(message)

    private class Reply(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8")

    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private var server: HttpServer? = null
    private var proxyLists: Map<String, String> = emptyMap()

    private val accounts = mutableMapOf<String, StubAccount>()
    private val launchTokens = mutableMapOf<String, String>()
    private val pairingCodes = mutableMapOf<String, String>()
    private val desktopTokens = mutableSetOf<String>()
    private val confirmedDesktopTokens = mutableSetOf<String>()
    private val accessTokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val devices = mutableListOf<StubDevice>()
    private val payments = mutableListOf<StubPayment>()
    private val failures = mutableMapOf<String, ArrayDeque<Pair<Int, String>>>()
    private var appVersion: Map<String, Any?> = mapOf(
        "latestVersionCode" to 8, "latestVersionName" to "2.1.0", "minSupportedVersionCode" to 1,
        "apkUrl" to null, "message" to null, "required" to false,
    )

    private val tariffs = listOf(
        StubTariff("tariff-monthly", "Подписка на 1 месяц", "MONTHLY", "199", "RUB", null, "1.2", 30, true),
        StubTariff("tariff-yearly", "Подписка на 1 год", "YEARLY", "1990", "RUB", 1500, "11.5", 365, true),
        StubTariff("tariff-trial", "Пробный период", "TRIAL", "0", "RUB", null, null, 3, true),
        StubTariff("tariff-quarterly", "Подписка на 3 месяца", "QUARTERLY", "549", "RUB", 400, "3.3", 90, false),
    )

    private val servers = listOf(
        StubServer("srv-nl-1", "Amsterdam", "NL", "127.0.0.1"),
        StubServer("srv-de-1", "Frankfurt", "DE", "127.0.0.3"),
    )

    val port: Int get() = server?.address?.port ?: error("StubBackend is not started")

    /** "http://127.0.0.1:<port>/", the value of dratazo.api.baseUrl. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /**
     * Starts the HTTP server, the UDP echo and the proxy lists once per class loader, loads [dataFile]
     * (default stubs/backend/stub-data.json when it exists) and points the app at them via system
     * properties. A later call only sets the properties again and returns the running stand-in.
     */
    @Synchronized
    fun start(dataFile: File? = null): StubBackend {
        if (server == null) {
            StubNetwork.startUdpEcho()
            proxyLists = StubNetwork.startProxyLists()
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            http.createContext("/") { exchange -> handle(exchange) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
            // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
            Thread { http.start() }.also { it.isDaemon = true; it.start(); it.join() }
            server = http
            (dataFile ?: File("stubs/backend/stub-data.json").takeIf { it.isFile })?.let(::loadData)
        }
        System.setProperty("dratazo.api.baseUrl", baseUrl)
        System.setProperty("dratazo.proxy.sourcesUrl", baseUrl.trimEnd('/'))
        return this
    }

    /** Registers the accounts, tokens, codes and app version that [file] lists (see stub-data.json). */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun loadData(file: File) {
        val data = json.fromJson(file.readText()) as Map<String, Any?>
        (data["accounts"] as? List<Map<String, Any?>>).orEmpty().forEach { a ->
            addAccount(
                id = a["id"] as String,
                email = a["email"] as String?,
                role = a["role"] as String? ?: "USER",
                planType = a["planType"] as String?,
                expiresAt = a["expiresAt"] as String?,
                maxDevices = (a["maxDevices"] as Double?)?.toInt() ?: 3,
            )
        }
        (data["launchTokens"] as? Map<String, String>).orEmpty().forEach { (token, id) -> addLaunchToken(token, id) }
        (data["pairingCodes"] as? Map<String, String>).orEmpty().forEach { (code, id) -> addPairingCode(code, id) }
        (data["desktopPairingTokens"] as? List<String>).orEmpty().forEach(::addDesktopPairingToken)
        (data["appVersion"] as? Map<String, Any?>)?.let { v ->
            setAppVersion(
                latestVersionCode = (v["latestVersionCode"] as Double).toInt(),
                latestVersionName = v["latestVersionName"] as String?,
                minSupportedVersionCode = (v["minSupportedVersionCode"] as Double?)?.toInt() ?: 1,
                required = v["required"] as Boolean? ?: false,
                apkUrl = v["apkUrl"] as String?,
                message = v["message"] as String?,
            )
        }
    }

    /**
     * Adds or replaces an account; a non-null [planType] gives it an active subscription until
     * [expiresAt] (ISO instant; default in 30 days).
     */
    @Synchronized
    fun addAccount(
        id: String,
        email: String?,
        role: String = "USER",
        planType: String? = null,
        expiresAt: String? = null,
        maxDevices: Int = 3,
    ) {
        val expiry = expiresAt?.let(Instant::parse) ?: planType?.let { Instant.now().plus(Duration.ofDays(30)) }
        accounts[id] = StubAccount(id, email, role, planType, expiry, maxDevices)
    }

    @Synchronized
    fun addLaunchToken(token: String, accountId: String) {
        launchTokens[token] = accountId
    }

    @Synchronized
    fun addPairingCode(code: String, accountId: String) {
        pairingCodes[code] = accountId
    }

    @Synchronized
    fun addDesktopPairingToken(token: String) {
        desktopTokens += token
    }

    @Synchronized
    fun isDesktopPairingConfirmed(token: String): Boolean = token in confirmedDesktopTokens

    /** Invalidates the account's access tokens; its refresh tokens still work. */
    @Synchronized
    fun expireAccessTokens(accountId: String) {
        accessTokens.values.removeAll { it == accountId }
    }

    /** Ids of the account's payments, oldest first. */
    @Synchronized
    fun paymentIds(accountId: String): List<String> = payments.filter { it.accountId == accountId }.map { it.id }

    /** Marks a payment PAID and extends its account's subscription by the tariff's duration. */
    @Synchronized
    fun markPaymentPaid(paymentId: String) {
        val payment = payments.firstOrNull { it.id == paymentId } ?: throw IllegalArgumentException("No payment $paymentId")
        if (payment.status == "PAID") return
        payment.status = "PAID"
        payment.paidAt = Instant.now().toString()
        val account = accounts.getValue(payment.accountId)
        val from = account.expiresAt?.takeIf { account.hasActiveSubscription } ?: Instant.now()
        account.planType = payment.tariff.planType
        account.expiresAt = from.plus(Duration.ofDays(payment.tariff.durationDays.toLong()))
    }

    @Synchronized
    fun setAppVersion(
        latestVersionCode: Int,
        latestVersionName: String?,
        minSupportedVersionCode: Int,
        required: Boolean,
        apkUrl: String?,
        message: String?,
    ) {
        appVersion = mapOf(
            "latestVersionCode" to latestVersionCode, "latestVersionName" to latestVersionName,
            "minSupportedVersionCode" to minSupportedVersionCode, "apkUrl" to apkUrl,
            "message" to message, "required" to required,
        )
    }

    /** The next request to [path] (e.g. "api/tariffs") fails once with [status] and a JSON message. */
    @Synchronized
    fun failNext(path: String, status: Int, message: String = "Внутренняя ошибка сервера") {
        failures.getOrPut(path.trim('/')) { ArrayDeque() }.addLast(status to message)
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) { route(exchange, exchange.requestURI.path.trim('/'), body) }
        } catch (e: HttpError) {
            Reply(e.status, mapOf("message" to e.message))
        } catch (e: Exception) {
            Reply(500, mapOf("message" to (e.message ?: e.toString())))
        }
        val bytes = when (val b = reply.body) {
            null -> ByteArray(0)
            is String -> b.toByteArray()
            else -> json.toJson(b).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun route(exchange: HttpExchange, path: String, rawBody: String): Reply {
        failures[path]?.removeFirstOrNull()?.let { (status, message) -> throw HttpError(status, message) }
        proxyLists[path]?.let { return Reply(200, it, "text/plain; charset=utf-8") }
        val body = rawBody.takeIf { it.isNotBlank() }?.let { runCatching { json.fromJson(it) }.getOrNull() } as? Map<String, Any?>
            ?: emptyMap()
        val request = "${exchange.requestMethod} $path"
        when {
            request == "POST api/auth/telegram/exchange" -> {
                val accountId = launchTokens.remove(body["token"] as? String)
                    ?: throw HttpError(401, "Ссылка входа недействительна или уже использована")
                return Reply(200, issueTokens(accountId))
            }
            request == "POST api/auth/refresh" -> {
                val accountId = refreshTokens.remove(body["refreshToken"] as? String)
                    ?: throw HttpError(401, "Сессия истекла. Выполните вход заново.")
                return Reply(200, issueTokens(accountId))
            }
            request == "POST api/device-pairing/exchange" -> {
                val accountId = pairingCodes.remove(body["code"] as? String)
                    ?: throw HttpError(400, "Код подключения не найден или устарел")
                val tokens = issueTokens(accountId)
                val clientDeviceId = body["clientDeviceId"] as String?
                val device = clientDeviceId?.takeIf { accounts.getValue(accountId).hasActiveSubscription }
                    ?.let { provision(accounts.getValue(accountId), it, null, "ANDROID", null) }
                return Reply(
                    200,
                    mapOf(
                        "accessToken" to tokens["accessToken"], "refreshToken" to tokens["refreshToken"],
                        "deviceId" to device?.deviceId, "peerId" to device?.peerId, "config" to device?.config,
                    ),
                )
            }
            request == "GET api/app-version/android" -> return Reply(200, appVersion)
            request.startsWith("GET pay/") -> {
                val payment = payments.firstOrNull { it.id == path.removePrefix("pay/") }
                    ?: throw HttpError(404, "Платёж не найден")
                val page = "<html><body>Оплата ${payment.id}: ${payment.amount} ${payment.currency}, ${payment.status}</body></html>"
                return Reply(200, page, "text/html; charset=utf-8")
            }
        }
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val account = bearer?.let(accessTokens::get)?.let(accounts::get)
            ?: throw HttpError(401, "Unauthorized: access token is missing or expired")
        return Reply(200, authorized(request, account, body, exchange))
    }

    private fun authorized(request: String, account: StubAccount, body: Map<String, Any?>, exchange: HttpExchange): Any? =
        when (request) {
            "GET api/auth/me" -> account.userJson()
            "GET api/subscriptions/me" -> {
                if (!account.hasActiveSubscription) throw HttpError(404, "Подписка не найдена")
                mapOf("status" to "ACTIVE", "planType" to account.planType, "expiresAt" to account.expiresAt.toString())
            }
            "GET api/tariffs" -> tariffs.map { it.json() }
            "GET api/servers/available" -> servers.map { it.json() }
            "POST api/peers/device-config" -> {
                val device = provision(
                    account = account,
                    clientDeviceId = body["clientDeviceId"] as String? ?: "default",
                    serverId = (body["serverId"] ?: body["preferredServerId"]) as String?,
                    platform = body["platform"] as String? ?: "ANDROID",
                    deviceName = body["deviceName"] as String?,
                )
                device.profileJson() +
                    mapOf("deviceId" to device.deviceId, "platform" to device.platform, "deviceName" to device.deviceName)
            }
            "POST api/peers" -> provision(account, "default", null, "ANDROID", null).peerJson()
            "GET api/peers/me" -> latestDevice(account).peerJson()
            "GET api/peers/config" -> latestDevice(account).profileJson()
            "POST api/peers/regenerate" -> {
                val clientDeviceId = devices.filter { it.accountId == account.id }.maxByOrNull { it.createdAtMs }?.clientDeviceId
                provision(account, clientDeviceId ?: "default", body["serverId"] as String?, "ANDROID", null).profileJson()
            }
            "GET api/peers/me/runtime-status" -> {
                val clientDeviceId = exchange.requestHeaders.getFirst("X-Client-Device-Id")
                val device = devices.firstOrNull { it.accountId == account.id && it.clientDeviceId == clientDeviceId }
                    ?: throw HttpError(404, "Устройство не найдено")
                device.runtimeJson()
            }
            "POST api/payments" ->
                createPayment(account, body["tariffId"] as String?, body["provider"] as String? ?: "", null).json(account.email)
            "GET api/payments/me", "POST api/payments/me/check" ->
                payments.filter { it.accountId == account.id }.map { it.json(account.email) }
            "POST api/payments/telegram-stars" -> {
                val payment =
                    createPayment(account, body["tariffId"] as String?, "TELEGRAM_STARS", body["externalPaymentId"] as String?)
                mapOf(
                    "paymentId" to payment.id, "title" to payment.tariff.name,
                    "description" to "Доступ к VPN на ${payment.tariff.durationDays} дн.",
                    "payload" to "dratazo:${payment.id}", "currency" to "XTR",
                    // in hundredths, as the app reads it
                    "amount" to payment.amount.toInt() * 100,
                )
            }
            "POST api/device-pairing/desktop/confirm" -> {
                val token = body["pairingToken"] as String?
                if (token == null || !desktopTokens.remove(token)) {
                    throw HttpError(404, "Запрос входа на ПК не найден или устарел")
                }
                confirmedDesktopTokens += token
                emptyMap<String, Any?>()
            }
            else -> throw HttpError(404, "Not found: $request")
        }

    private fun issueTokens(accountId: String): Map<String, Any?> {
        val account = accounts[accountId] ?: throw HttpError(401, "Аккаунт не найден")
        val access = "acc-${UUID.randomUUID()}"
        val refresh = "ref-${UUID.randomUUID()}"
        accessTokens[access] = accountId
        refreshTokens[refresh] = accountId
        return mapOf("accessToken" to access, "refreshToken" to refresh, "tokenType" to "Bearer", "user" to account.userJson())
    }

    private fun latestDevice(account: StubAccount): StubDevice =
        devices.filter { it.accountId == account.id }.maxByOrNull { it.createdAtMs }
            ?: throw HttpError(404, "Пир не найден")

    /** Creates or renews the peer of (account, clientDeviceId) on the chosen server, or the first one. */
    private fun provision(
        account: StubAccount,
        clientDeviceId: String,
        serverId: String?,
        platform: String?,
        deviceName: String?,
    ): StubDevice {
        if (!account.hasActiveSubscription) throw HttpError(400, "Нет активной подписки")
        val server = if (serverId == null) {
            servers.first()
        } else {
            servers.firstOrNull { it.id == serverId } ?: throw HttpError(404, "Сервер не найден")
        }
        val device = devices.firstOrNull { it.accountId == account.id && it.clientDeviceId == clientDeviceId } ?: run {
            if (devices.count { it.accountId == account.id } >= account.maxDevices) {
                throw HttpError(400, "Достигнут лимит устройств: ${account.maxDevices}")
            }
            StubDevice(account.id, clientDeviceId, "dev-${devices.size + 1}", "10.8.0.${devices.size + 2}", platform, deviceName)
                .also { devices += it }
        }
        device.platform = platform ?: device.platform
        device.deviceName = deviceName ?: device.deviceName
        device.renew("peer-${UUID.randomUUID().toString().take(8)}", server)
        return device
    }

    private fun createPayment(account: StubAccount, tariffId: String?, provider: String, externalId: String?): StubPayment {
        val tariff = tariffs.firstOrNull { it.id == tariffId && it.active } ?: throw HttpError(404, "Тариф не найден")
        val id = "pay-${payments.size + 1}"
        val price = tariff.price ?: "0"
        fun wallet(address: String, network: String, amount: String, currency: String) =
            json.toJson(mapOf("walletAddress" to address, "network" to network, "amount" to amount, "currency" to currency))
        val payment = when (provider.uppercase()) {
            "TON" -> (tariff.tonAmount ?: price).let { amount ->
                StubPayment(id, account.id, "TON", tariff, "ton-$id", amount, "TON", null,
                    wallet("UQStubTonWallet0000000000000000000000000000000000", "TON", amount, "TON"))
            }
            "USDT" -> BigDecimal(price).divide(BigDecimal(90), 2, RoundingMode.HALF_UP).toPlainString().let { amount ->
                StubPayment(id, account.id, "USDT", tariff, "usdt-$id", amount, "USDT", null,
                    wallet("TStubUsdtWallet00000000000000000000", "TRC20", amount, "USDT"))
            }
            "YOOKASSA" ->
                StubPayment(id, account.id, "YOOKASSA", tariff, "yk-$id", price, tariff.currency ?: "RUB", "${baseUrl}pay/$id", null)
            "TELEGRAM_STARS" -> StubPayment(id, account.id, "TELEGRAM_STARS", tariff, externalId ?: "stars-$id",
                (tariff.telegramStarsAmount ?: BigDecimal(price).toInt()).toString(), "XTR", null, null)
            else -> throw HttpError(400, "Неизвестный способ оплаты: $provider")
        }
        payments += payment
        return payment
    }
}
