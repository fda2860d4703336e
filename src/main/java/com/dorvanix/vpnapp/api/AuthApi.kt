/*
 * Declares the backend endpoints as Retrofit suspend functions, one per HTTP request. Relative
 * paths resolve against the base URL in ApiClient, but a path that starts with "/" resolves from
 * the host root and drops any path part of that base URL. Only the Telegram exchange, refresh,
 * app-version and pairing-code exchange calls send no Authorization header. Every other call takes
 * the header value from its caller on each request.
 */
package com.dorvanix.vpnapp.api

import com.dorvanix.vpnapp.api.dto.AppVersionResponse
import com.dorvanix.vpnapp.api.dto.AuthResponse
import com.dorvanix.vpnapp.api.dto.AvailableVpnServerResponse
import com.dorvanix.vpnapp.api.dto.ConfirmTelegramStarsPaymentRequest
import com.dorvanix.vpnapp.api.dto.CreateDeviceConfigRequest
import com.dorvanix.vpnapp.api.dto.CreatePaymentRequest
import com.dorvanix.vpnapp.api.dto.CreateTelegramStarsPaymentRequest
import com.dorvanix.vpnapp.api.dto.DesktopPairingConfirmRequest
import com.dorvanix.vpnapp.api.dto.DeviceConfigResponse
import com.dorvanix.vpnapp.api.dto.DevicePairingExchangeResponse
import com.dorvanix.vpnapp.api.dto.ExchangeDevicePairingCodeRequest
import com.dorvanix.vpnapp.api.dto.MeResponse
import com.dorvanix.vpnapp.api.dto.PaymentResponse
import com.dorvanix.vpnapp.api.dto.PeerConfigResponse
import com.dorvanix.vpnapp.api.dto.PeerResponse
import com.dorvanix.vpnapp.api.dto.PeerRuntimeStatusResponse
import com.dorvanix.vpnapp.api.dto.RefreshTokenRequest
import com.dorvanix.vpnapp.api.dto.RegeneratePeerRequest
import com.dorvanix.vpnapp.api.dto.SubscriptionResponse
import com.dorvanix.vpnapp.api.dto.TariffResponse
import com.dorvanix.vpnapp.api.dto.TelegramAuthExchangeRequest
import com.dorvanix.vpnapp.api.dto.TelegramStarsInvoiceResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthApi {

    @POST("api/auth/telegram/exchange")
    suspend fun exchangeTelegramToken(@Body request: TelegramAuthExchangeRequest): AuthResponse

    @POST("api/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): AuthResponse

    /**
     * Retrofit sends the argument as the header value unchanged, so any scheme prefix must already
     * be in the string.
     */
    @GET("api/auth/me")
    suspend fun getMe(@Header("Authorization") bearerToken: String): MeResponse

    /**
     * The client's version code goes in a header rather than the path, and no token is needed.
     */
    @GET("api/app-version/android")
    suspend fun getAndroidAppVersion(
        @Header("X-App-Version-Code") versionCode: Int,
    ): AppVersionResponse

    @POST("api/device-pairing/exchange")
    suspend fun exchangeDevicePairingCode(
        @Body request: ExchangeDevicePairingCodeRequest,
    ): DevicePairingExchangeResponse

    /**
     * With no return type, Retrofit discards the response body, and a non-2xx status still throws
     * HttpException.
     */
    @POST("api/device-pairing/desktop/confirm")
    suspend fun confirmDesktopPairing(
        @Header("Authorization") authorization: String,
        @Body request: DesktopPairingConfirmRequest,
    )

    @GET("api/tariffs")
    suspend fun getTariffs(@Header("Authorization") bearerToken: String): List<TariffResponse>

    @GET("api/servers/available")
    suspend fun getAvailableServers(@Header("Authorization") bearerToken: String): List<AvailableVpnServerResponse>

    @GET("api/payments/me")
    suspend fun getMyPayments(@Header("Authorization") bearerToken: String): List<PaymentResponse>

    @POST("api/payments/me/check")
    suspend fun checkMyPayments(@Header("Authorization") bearerToken: String): List<PaymentResponse>

    @POST("api/payments")
    suspend fun createPayment(
        @Header("Authorization") bearerToken: String,
        @Body request: CreatePaymentRequest,
    ): PaymentResponse

    @POST("api/payments/telegram-stars")
    suspend fun createTelegramStarsInvoice(
        @Header("Authorization") bearerToken: String,
        @Body request: CreateTelegramStarsPaymentRequest,
    ): TelegramStarsInvoiceResponse

    /**
     * Moshi decodes this into an untyped map, so JSON numbers come back as Double and nested
     * objects as maps.
     */
    @POST("api/payments/telegram-stars/confirm")
    suspend fun confirmTelegramStarsPayment(
        @Header("Authorization") bearerToken: String,
        @Body request: ConfirmTelegramStarsPaymentRequest,
    ): Map<String, Any>

    @GET("api/subscriptions/me")
    suspend fun getMySubscription(@Header("Authorization") bearerToken: String): SubscriptionResponse

    @GET("api/peers/me")
    suspend fun getMyPeer(@Header("Authorization") bearerToken: String): PeerResponse

    @POST("api/peers")
    suspend fun createPeer(@Header("Authorization") bearerToken: String): PeerResponse

    @GET("api/peers/config")
    suspend fun getPeerConfig(@Header("Authorization") bearerToken: String): PeerConfigResponse

    /**
     * The leading "/" makes this path resolve from the host root, unlike the other paths.
     */
    @GET("/api/peers/me/runtime-status")
    suspend fun getPeerRuntimeStatus(
        @Header("Authorization") bearerToken: String,
        @Header("X-Client-Device-Id") clientDeviceId: String,
    ): PeerRuntimeStatusResponse

    /**
     * Returns the same type as getPeerConfig, so callers can handle both results alike.
     */
    @POST("api/peers/regenerate")
    suspend fun regeneratePeer(
        @Header("Authorization") bearerToken: String,
        @Body request: RegeneratePeerRequest,
    ): PeerConfigResponse

    @POST("api/peers/device-config")
    suspend fun createDeviceConfig(
        @Header("Authorization") bearerToken: String,
        @Body request: CreateDeviceConfigRequest,
    ): DeviceConfigResponse
}
