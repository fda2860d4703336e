/*
 * Keeps the app's login session and cached cabinet data in AuthStore and talks to the backend
 * through ApiClient.authApi. Most backend calls run inside withFreshAccessToken, which reads the
 * stored access token, refreshes it once on HTTP 401 and turns HTTP errors into
 * IllegalStateException messages. A login trades either a Telegram token (stored afterwards by
 * saveAuth) or a pairing code; the pairing path saves tokens before loading the user, subscription
 * and peer. loadCabinet prefers live data and falls back to the cached profile unless the failure
 * is a session error or a cancellation.
 */
package com.dorvanix.vpnapp.auth

import android.os.Build
import android.util.Log
import com.dorvanix.vpnapp.BuildConfig
import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.AuthResponse
import com.dorvanix.vpnapp.api.dto.AvailableVpnServerResponse
import com.dorvanix.vpnapp.api.dto.DesktopPairingConfirmRequest
import com.dorvanix.vpnapp.api.dto.ExchangeDevicePairingCodeRequest
import com.dorvanix.vpnapp.api.dto.MeResponse
import com.dorvanix.vpnapp.api.dto.PaymentResponse
import com.dorvanix.vpnapp.api.dto.PeerConfigResponse
import com.dorvanix.vpnapp.api.dto.PeerResponse
import com.dorvanix.vpnapp.api.dto.PeerRuntimeStatusResponse
import com.dorvanix.vpnapp.api.dto.RefreshTokenRequest
import com.dorvanix.vpnapp.api.dto.SubscriptionResponse
import com.dorvanix.vpnapp.api.dto.TelegramAuthExchangeRequest
import com.dorvanix.vpnapp.api.dto.TelegramStarsInvoiceResponse

import kotlinx.coroutines.CancellationException
import org.json.JSONObject

import retrofit2.HttpException

class AuthRepository(
    private val authStore: AuthStore
) {

    /**
     * Sends no Authorization header and stores nothing; saveAuth is the method that persists the
     * returned tokens and user.
     */
    suspend fun exchangeTelegramToken(token: String): AuthResponse {
        return ApiClient.authApi.exchangeTelegramToken(
            TelegramAuthExchangeRequest(token = token)
        )
    }

    suspend fun getAvailableServers(): List<AvailableVpnServerResponse> {
        return withFreshAccessToken { auth ->
            ApiClient.authApi.getAvailableServers(auth)
        }
    }

    /**
     * Strips spaces and dashes after trimming, so " 12-34 56 " is sent as "123456"; a code made
     * only of those characters fails before any network call.
     */
    suspend fun loginByPairingCode(code: String): CabinetInfo {
        val normalizedCode = code
            .trim()
            .replace(" ", "")
            .replace("-", "")

        if (normalizedCode.isBlank()) {
            throw IllegalArgumentException("Введите код подключения")
        }

        // The same client device id is sent with the pairing exchange, the runtime status query
        // and device config creation, so this device is identified consistently to the backend.
        val clientDeviceId = authStore.getOrCreateClientDeviceId()

        Log.d(
            "PAIRING",
            "code length=${normalizedCode.length}, clientDeviceId=$clientDeviceId"
        )

        val pairingResponse = ApiClient.authApi.exchangeDevicePairingCode(
            ExchangeDevicePairingCodeRequest(
                code = normalizedCode,
                clientDeviceId = clientDeviceId
            )
        )

        val accessToken = pairingResponse.accessToken
            ?: error("Backend не вернул accessToken")

        val refreshToken = pairingResponse.refreshToken
            ?: error("Backend не вернул refreshToken")

        // Tokens must be stored before loadCurrentUser, because withFreshAccessToken reads the
        // access token from AuthStore rather than from this response.
        authStore.saveTokens(
            accessToken = accessToken,
            refreshToken = refreshToken
        )

        // A failure here propagates and ends the login, unlike the subscription and peer lookups
        // below, which fall back to null.
        val user = loadCurrentUser()

        val subscription = try {
            loadSubscription()
        } catch (e: Exception) {
            null
        }

        // Only a successful subscription load overwrites the cached subscription; on failure the
        // previous cache is left as it was.
        subscription?.let {
            authStore.saveSubscriptionCache(
                status = it.status,
                planType = it.planType,
                expiresAt = it.expiresAt
            )
        }

        val peer = try {
            getMyPeer()
        } catch (e: Exception) {
            null
        }

        val pairingConfig = pairingResponse.config
        // The cache is written only when the pairing response carries a config; peer fields fall
        // back to the earlier cached values, and external IP, endpoint, health, ping and load are
        // always rewritten with their cached values.
        if (!pairingConfig.isNullOrBlank()) {
            authStore.saveVpnCache(
                config = pairingConfig,
                serverName = peer?.serverName ?: authStore.getVpnServerName(),
                countryCode = peer?.countryCode ?: authStore.getVpnCountryCode(),
                assignedIp = peer?.assignedIp ?: authStore.getVpnAssignedIp(),
                externalIp = authStore.getVpnExternalIp(),
                endpoint = authStore.getVpnEndpoint(),
                healthStatus = authStore.getVpnHealthStatus(),
                pingMs = authStore.getVpnPingMs(),
                currentLoad = authStore.getVpnLoadPercent()
            )
        }

        // A blank or missing pairing config falls back to the stored config, and a missing peer
        // gives peerStatus "ACTIVE".
        val vpnInfo = VpnInfo(
            peer = peer,
            config = pairingConfig?.takeIf { it.isNotBlank() } ?: authStore.getVpnConfig(),
            serverName = peer?.serverName ?: authStore.getVpnServerName(),
            countryCode = peer?.countryCode ?: authStore.getVpnCountryCode(),
            assignedIp = peer?.assignedIp ?: authStore.getVpnAssignedIp(),
            externalIp = authStore.getVpnExternalIp(),
            endpoint = authStore.getVpnEndpoint(),
            peerStatus = peer?.status ?: "ACTIVE",
            healthStatus = authStore.getVpnHealthStatus(),
            pingMs = authStore.getVpnPingMs(),
            currentLoad = authStore.getVpnLoadPercent()
        )

        return CabinetInfo(
            user = user,
            subscription = subscription,
            vpn = vpnInfo,
            error = null,
            isOfflineMode = false
        )
    }

    suspend fun saveAuth(response: AuthResponse) {
        authStore.saveTokens(
            accessToken = response.accessToken,
            refreshToken = response.refreshToken
        )

        // When response.user is null, all three user fields are passed as null.
        authStore.saveUser(
            userId = response.user?.id,
            email = response.user?.email,
            role = response.user?.role
        )
    }

    /**
     * Checks only that a non-blank access token is stored; it does not check whether the server
     * still accepts it.
     */
    suspend fun hasSession(): Boolean {
        val accessToken = authStore.getAccessToken()
        return !accessToken.isNullOrBlank()
    }

    /**
     * Built entirely from AuthStore with no network call, so each field may be null if nothing has
     * been cached.
     */
    suspend fun loadCachedUser(): MeResponse {
        return MeResponse(
            id = authStore.getUserId(),
            email = authStore.getUserEmail(),
            role = authStore.getUserRole()
        )
    }

    /**
     * Each successful call also refreshes the cached user that loadCachedUser and the offline
     * cabinet read.
     */
    suspend fun loadCurrentUser(): MeResponse {
        return withFreshAccessToken { auth ->
            val user = ApiClient.authApi.getMe(auth)

            authStore.saveUser(
                userId = user.id,
                email = user.email,
                role = user.role
            )

            user
        }
    }

    suspend fun loadSubscription(): SubscriptionResponse {
        return withFreshAccessToken { auth ->
            ApiClient.authApi.getMySubscription(auth)
        }
    }

    /**
     * Session errors are recognised by message text, which works because withFreshAccessToken
     * rethrows them as IllegalStateException; for example a retried call failing with 401 and an
     * empty body becomes "HTTP 401" and matches "401".
     */
    suspend fun loadCabinet(): CabinetInfo {
        try {
            return loadOnlineCabinet()
        } catch (e: Exception) {
            val message = e.message ?: ""

            val isAuthError =
                message.contains("Сессия отсутствует", ignoreCase = true) ||
                        message.contains("Сессия истекла", ignoreCase = true) ||
                        message.contains("Unauthorized", ignoreCase = true) ||
                        message.contains("401", ignoreCase = true)

            // A cancelled load stops here instead of building the offline cabinet.
            if (isAuthError || e is CancellationException) {
                throw e
            }

            Log.w(
                "VPNAPP_CABINET",
                "Failed to load online cabinet",
                e
            )

            // loadOfflineCabinet throws when no VPN config is cached, and that exception leaves
            // loadCabinet uncaught.
            return loadOfflineCabinet()
        }
    }

    /**
     * Only the user load can fail this method; the VPN part is read from the local cache, not
     * fetched.
     */
    private suspend fun loadOnlineCabinet(): CabinetInfo {
        val user = loadCurrentUser()

        val subscription = try {
            loadSubscription()
        } catch (e: Exception) {
            null
        }

        subscription?.let {
            authStore.saveSubscriptionCache(
                status = it.status,
                planType = it.planType,
                expiresAt = it.expiresAt
            )
        }

        val vpnInfo = loadCachedVpnInfoOrNull()

        return CabinetInfo(
            user = user,
            subscription = subscription,
            vpn = vpnInfo,
            error = null,
            isOfflineMode = false
        )
    }

    /**
     * A null config ends the fallback with an error, while a stored blank config is accepted here,
     * unlike loadCachedVpnInfoOrNull, which returns null for it.
     */
    private suspend fun loadOfflineCabinet(): CabinetInfo {
        val config = authStore.getVpnConfig()
            ?: throw IllegalStateException("Не удалось обновить кабинет. Подключитесь через Telegram-бота.")

        val user = loadCachedUser()

        // Subscription fields come straight from the cache and may all be null if no subscription
        // was ever saved.
        val subscription = SubscriptionResponse(
            status = authStore.getSubscriptionStatus(),
            planType = authStore.getSubscriptionPlanType(),
            expiresAt = authStore.getSubscriptionExpiresAt()
        )

        val vpnInfo = VpnInfo(
            peer = null,
            config = config,
            serverName = authStore.getVpnServerName(),
            countryCode = authStore.getVpnCountryCode(),
            assignedIp = authStore.getVpnAssignedIp(),
            externalIp = authStore.getVpnExternalIp(),
            endpoint = authStore.getVpnEndpoint(),
            peerStatus = "ACTIVE",
            healthStatus = authStore.getVpnHealthStatus(),
            pingMs = authStore.getVpnPingMs(),
            currentLoad = authStore.getVpnLoadPercent()
        )

        // The error text is shown together with usable data, marked with isOfflineMode so callers
        // can tell it apart from a live cabinet.
        return CabinetInfo(
            user = user,
            subscription = subscription,
            vpn = vpnInfo,
            error = "Нет связи с сервером. Используется сохранённый профиль.",
            isOfflineMode = true
        )
    }

    private suspend fun loadCachedVpnInfoOrNull(): VpnInfo? {
        val config = authStore.getVpnConfig()

        if (config.isNullOrBlank()) {
            return null
        }

        return VpnInfo(
            peer = null,
            config = config,
            serverName = authStore.getVpnServerName(),
            countryCode = authStore.getVpnCountryCode(),
            assignedIp = authStore.getVpnAssignedIp(),
            externalIp = authStore.getVpnExternalIp(),
            endpoint = authStore.getVpnEndpoint(),
            peerStatus = "ACTIVE",
            healthStatus = authStore.getVpnHealthStatus(),
            pingMs = authStore.getVpnPingMs(),
            currentLoad = authStore.getVpnLoadPercent()
        )
    }

    /**
     * Only local state is cleared through AuthStore; no backend call is made here.
     */
    suspend fun logout() {
        authStore.clear()
    }

    suspend fun createPeer(): PeerResponse {
        return withFreshAccessToken { auth ->
            ApiClient.authApi.createPeer(auth)
        }
    }

    /**
     * Does no work of its own beyond logging; it gets its result from createPeerAndLoadConfig with
     * the same serverId.
     */
    suspend fun regeneratePeerAndLoadConfig(serverId: String? = null): VpnInfo {
        Log.d(
            "VPNAPP_SERVER_SELECT",
            "regeneratePeerAndLoadConfig via device-config, serverId=$serverId"
        )

        return createPeerAndLoadConfig(serverId)
    }

    suspend fun getPeerConfig(): PeerConfigResponse {
        return withFreshAccessToken { auth ->
            ApiClient.authApi.getPeerConfig(auth)
        }
    }

    suspend fun getMyPeer(): PeerResponse {
        return withFreshAccessToken { auth ->
            ApiClient.authApi.getMyPeer(auth)
        }
    }

    suspend fun getPeerRuntimeStatus(): PeerRuntimeStatusResponse {
        // Read before the token wrapper so that a retry after a refresh sends the same device id.
        val clientDeviceId = authStore.getOrCreateClientDeviceId()

        return withFreshAccessToken { auth ->
            ApiClient.authApi.getPeerRuntimeStatus(
                bearerToken = auth,
                clientDeviceId = clientDeviceId
            )
        }
    }

    /**
     * A null serverId is passed through as is. The returned config is cached before returning, so
     * the next cabinet load, online or offline, sees the new profile.
     */
    suspend fun createPeerAndLoadConfig(serverId: String? = null): VpnInfo {
        val clientDeviceId = authStore.getOrCreateClientDeviceId()
        // Falls back to "Android device" when Build.MODEL is null.
        val deviceName = Build.MODEL ?: "Android device"

        Log.d(
            "VPNAPP_SERVER_SELECT",
            "createDeviceConfig serverId=$serverId, deviceName=$deviceName, clientDeviceId=$clientDeviceId"
        )

        val response = withFreshAccessToken { auth ->
            createDeviceConfig(
                token = auth,
                deviceName = deviceName,
                clientDeviceId = clientDeviceId,
                serverId = serverId
            )
        }

        Log.d(
            "VPNAPP_SERVER_SELECT",
            "deviceConfig serverName=${response.serverName}, countryCode=${response.countryCode}, assignedIp=${response.assignedIp}, externalIp=${response.externalIp}"
        )

        authStore.saveVpnCache(
            config = response.config,
            serverName = response.serverName,
            countryCode = response.countryCode,
            assignedIp = response.assignedIp,
            externalIp = response.externalIp,
            endpoint = response.endpoint,
            healthStatus = response.healthStatus,
            pingMs = response.pingMs,
            currentLoad = response.currentLoad
        )

        // peer stays null because this path has no PeerResponse; peerStatus defaults to "ACTIVE"
        // when the backend omits it.
        return VpnInfo(
            peer = null,
            config = response.config,
            serverName = response.serverName,
            countryCode = response.countryCode,
            assignedIp = response.assignedIp,
            externalIp = response.externalIp,
            endpoint = response.endpoint,
            peerStatus = response.peerStatus ?: "ACTIVE",
            healthStatus = response.healthStatus,
            pingMs = response.pingMs,
            currentLoad = response.currentLoad
        )
    }

    suspend fun loadTariffs(): List<TariffUi> {
        val tariffs = withFreshAccessToken { auth ->
            ApiClient.authApi.getTariffs(auth)
        }

        // Keeps tariffs whose active flag is not false (null passes), that have an id and a
        // non-TRIAL plan type compared without regard to case, and whose duration is between 1 and
        // 4999 days.
        return tariffs
            .filter { tariff ->
                tariff.active != false &&
                        !tariff.id.isNullOrBlank() &&
                        !tariff.planType.isNullOrBlank() &&
                        tariff.planType.uppercase() != "TRIAL" &&
                        tariff.durationDays != null &&
                        tariff.durationDays > 0 &&
                        tariff.durationDays < 5000
            }
            .mapNotNull { tariff ->
                val id = tariff.id ?: return@mapNotNull null

                // A blank name or the literal "string" falls back to a title chosen by plan type,
                // for example planType "monthly" gives "Подписка на 1 месяц".
                val title = tariff.name
                    ?.trim()
                    ?.takeIf { it.isNotBlank() && !it.equals("string", ignoreCase = true) }
                    ?: when (tariff.planType?.uppercase()) {
                        "MONTHLY" -> "Подписка на 1 месяц"
                        "YEARLY" -> "Подписка на 1 год"
                        else -> "Тариф"
                    }

                // The first available price wins: price 199 with currency "RUB" gives "199 RUB";
                // with a blank currency but 100 Stars it gives "100 Stars" and ignores any TON
                // amount.
                val priceText = when {
                    tariff.price != null && !tariff.currency.isNullOrBlank() ->
                        "${tariff.price} ${tariff.currency}"

                    tariff.telegramStarsAmount != null ->
                        "${tariff.telegramStarsAmount} Stars"

                    tariff.tonAmount != null ->
                        "${tariff.tonAmount} TON"

                    else ->
                        "Цена не указана"
                }

                // durationDays is non-null after the filter, so 30 yields "30 дн.".
                val durationText = "${tariff.durationDays} дн."

                TariffUi(
                    id = id,
                    name = title,
                    planType = tariff.planType,
                    priceText = priceText,
                    durationText = durationText
                )
            }
    }

    suspend fun createTelegramStarsInvoice(
        tariffId: String
    ): TelegramStarsInvoiceResponse {
        // Passes the Bearer header as token to createTelegramStarsInvoice, so expired tokens are
        // refreshed and retried like the other calls.
        return withFreshAccessToken { auth ->
            createTelegramStarsInvoice(
                token = auth,
                tariffId = tariffId
            )
        }
    }

    suspend fun createPayment(
        tariffId: String,
        provider: String
    ): PaymentResponse {
        // provider is passed through unchecked; the refresh and error handling come from
        // withFreshAccessToken.
        return withFreshAccessToken { auth ->
            createPayment(
                token = auth,
                tariffId = tariffId,
                provider = provider
            )
        }
    }

    suspend fun getMyPayments(): List<PaymentResponse> {
        return withFreshAccessToken { auth ->
            ApiClient.authApi.getMyPayments(auth)
        }
    }

    suspend fun checkMyPayments(): List<PaymentResponse> {
        return withFreshAccessToken { auth ->
            ApiClient.authApi.checkMyPayments(auth)
        }
    }

    /**
     * Returns the first non-blank of message, error, detail and reason from a JSON body, for
     * example {"message":"","error":"Bad"} gives "Bad". A non-JSON or unmatched body is returned
     * trimmed, or as "HTTP <code>" when longer than 300 characters.
     */
    private fun extractBackendErrorMessage(e: HttpException): String {
        val rawText = try {
            // Reading the body can itself throw; that case is treated like an empty body and gives
            // "HTTP <code>".
            e.response()?.errorBody()?.string()
        } catch (_: Exception) {
            null
        }

        if (rawText.isNullOrBlank()) {
            return "HTTP ${e.code()}"
        }

        return try {
            val json = JSONObject(rawText.trim())

            json.optString("message")
                .ifBlank { json.optString("error") }
                .ifBlank { json.optString("detail") }
                .ifBlank { json.optString("reason") }
                .ifBlank {
                    if (rawText.trim().length > 300) "HTTP ${e.code()}" else rawText.trim()
                }
        } catch (_: Exception) {
            if (rawText.trim().length > 300) "HTTP ${e.code()}" else rawText.trim()
        }
    }

    /**
     * Runs block with the stored access token as a Bearer header. On HTTP 401 it refreshes once,
     * saves the new tokens and retries once; a second 401 is not refreshed again. Every
     * HttpException leaves this method as IllegalStateException carrying the backend message (a
     * refused refresh as "Сессия истекла"), while other exceptions pass through unchanged.
     */
    private suspend fun <T> withFreshAccessToken(block: suspend (String) -> T): T {
        // This message contains "Сессия отсутствует", which loadCabinet treats as a session error
        // rather than a reason to go offline.
        val accessToken = authStore.getAccessToken()
            ?: throw IllegalStateException("Сессия отсутствует. Выполните вход заново.")

        return try {
            block("Bearer $accessToken")
        } catch (e: HttpException) {
            if (e.code() == 401) {
                val refreshToken = authStore.getRefreshToken()
                    ?: throw IllegalStateException("Сессия истекла. Выполните вход заново.")

                val refreshResponse = try {
                    ApiClient.authApi.refreshToken(
                        RefreshTokenRequest(refreshToken = refreshToken)
                    )
                } catch (refreshError: HttpException) {
                    // A refused refresh token ends the session whatever the body says, so that
                    // loadCabinet asks for login instead of showing the offline cabinet.
                    if (refreshError.code() == 401) {
                        throw IllegalStateException("Сессия истекла. Выполните вход заново.")
                    }
                    throw IllegalStateException(extractBackendErrorMessage(refreshError))
                }

                val newAccessToken = refreshResponse.accessToken
                    ?: throw IllegalStateException("Backend не вернул accessToken")

                // When the backend does not return a new refresh token, the old one is kept and
                // saved again.
                val newRefreshToken = refreshResponse.refreshToken ?: refreshToken

                authStore.saveTokens(
                    accessToken = newAccessToken,
                    refreshToken = newRefreshToken
                )

                // The retry gets no second refresh, so a 401 here is reported with the backend
                // message, or "HTTP 401" when the body is empty.
                try {
                    block("Bearer $newAccessToken")
                } catch (retryError: HttpException) {
                    throw IllegalStateException(extractBackendErrorMessage(retryError))
                }
            } else {
                // Any status other than 401 is reported at once, without a refresh attempt.
                throw IllegalStateException(extractBackendErrorMessage(e))
            }
        }
    }

    /**
     * The response of the confirm call is discarded; success is signalled only by returning
     * without an exception.
     */
    suspend fun confirmDesktopPairing(pairingToken: String) {
        withFreshAccessToken { auth ->
            ApiClient.authApi.confirmDesktopPairing(
                authorization = auth,
                request = DesktopPairingConfirmRequest(
                    pairingToken = pairingToken
                )
            )
        }
    }

    /**
     * Runs without withFreshAccessToken, so no Authorization header is sent and HTTP errors reach
     * the caller as HttpException.
     */
    suspend fun checkAppUpdate(): AppUpdateInfo? {
        val currentVersionCode = BuildConfig.VERSION_CODE

        val response = ApiClient.authApi.getAndroidAppVersion(
            versionCode = currentVersionCode
        )

        val latestVersionCode = response.latestVersionCode ?: return null
        // A missing minimum is taken as 1, so by itself it never makes the update required.
        val minSupportedVersionCode = response.minSupportedVersionCode ?: 1

        // With current 10, latest 10 and minimum 11 the update is required and still returned;
        // with current 10, latest 12, minimum 1 and required not true it is offered as optional.
        val isRequired = response.required == true || currentVersionCode < minSupportedVersionCode

        if (latestVersionCode <= currentVersionCode && !isRequired) {
            return null
        }

        return AppUpdateInfo(
            latestVersionCode = latestVersionCode,
            latestVersionName = response.latestVersionName ?: latestVersionCode.toString(),
            minSupportedVersionCode = minSupportedVersionCode,
            apkUrl = response.apkUrl,
            message = response.message,
            required = isRequired
        )
    }
}
