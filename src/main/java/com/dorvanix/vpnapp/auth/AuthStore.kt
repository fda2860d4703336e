/*
 * Persists login tokens, user identity, a per-install device id, and cached VPN and subscription
 * details in a single Preferences DataStore. Every value is stored as a string under a key from
 * Keys, so numeric health metrics are turned into text on save and parsed back on read. Writers go
 * through edit, which applies all of a call's assignments in one transaction, while each getter
 * suspends and reads one snapshot with first(). The VPN and subscription savers only write
 * non-blank values, so a partial response adds to the cache instead of wiping it. clear() drops
 * just the two tokens and leaves everything else in place.
 */
package com.dorvanix.vpnapp.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.first

/**
 * Declared at top level, so every AuthStore instance, whatever Context it receives, shares the one
 * DataStore backing the file named auth_store.
 */
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore("auth_store")

// Хранилище токенов, данных пользователя и кэша VPN/подписки.
class AuthStore(private val context: Context) {
    // Both tokens are written in one edit transaction, so a reader never sees a new access token
    // paired with the old refresh token.
    suspend fun saveTokens(accessToken: String, refreshToken: String) {
        context.authDataStore.edit { preferences ->
            preferences[Keys.ACCESS_TOKEN] = accessToken
            preferences[Keys.REFRESH_TOKEN] = refreshToken
        }
    }

    // Returns null before any login has been saved and after clear(); first() takes one snapshot
    // and stops collecting.
    suspend fun getAccessToken(): String? {
        return context.authDataStore.data.first()[Keys.ACCESS_TOKEN]
    }

    suspend fun getRefreshToken(): String? {
        return context.authDataStore.data.first()[Keys.REFRESH_TOKEN]
    }

    suspend fun getUserEmail(): String? {
        return context.authDataStore.data.first()[Keys.USER_EMAIL]
    }

    suspend fun getUserRole(): String? {
        return context.authDataStore.data.first()[Keys.USER_ROLE]
    }

    suspend fun getUserId(): String? {
        return context.authDataStore.data.first()[Keys.USER_ID]
    }

    // Персистентный идентификатор устройства (UUID): создаётся при первом
    // обращении, если сохранённого значения нет или оно пустое.
    suspend fun getOrCreateClientDeviceId(): String {
        val existing = context.authDataStore.data.first()[Keys.CLIENT_DEVICE_ID]
        if (!existing.isNullOrBlank()) return existing
        // randomUUID gives a random UUID in its 36-character hyphenated text form.
        val generated = UUID.randomUUID().toString()
        context.authDataStore.edit { preferences ->
            preferences[Keys.CLIENT_DEVICE_ID] = generated
        }
        return generated
    }

    // A null argument leaves the stored field untouched, but unlike the cache savers a blank
    // string is written as is, e.g. email = "" replaces a stored address with an empty one.
    suspend fun saveUser(userId: String?, email: String?, role: String?) {
        context.authDataStore.edit { preferences ->
            userId?.let { preferences[Keys.USER_ID] = it }
            email?.let { preferences[Keys.USER_EMAIL] = it }
            role?.let { preferences[Keys.USER_ROLE] = it }
        }
    }

    // Пустые значения не затирают сохранённую конфигурацию.
    suspend fun saveVpnCache(
        config: String?,
        serverName: String?,
        countryCode: String?,
        assignedIp: String?,
        externalIp: String? = null,
        endpoint: String? = null,
        healthStatus: String? = null,
        pingMs: Double? = null,
        currentLoad: Int? = null
    ) {
        // All accepted fields land in one transaction, so config and assignedIp update together,
        // and this method offers no way to remove a cached field.
        context.authDataStore.edit { preferences ->
            if (!config.isNullOrBlank()) preferences[Keys.VPN_CONFIG] = config
            if (!serverName.isNullOrBlank()) preferences[Keys.VPN_SERVER_NAME] = serverName
            if (!countryCode.isNullOrBlank()) preferences[Keys.VPN_COUNTRY_CODE] = countryCode
            if (!assignedIp.isNullOrBlank()) preferences[Keys.VPN_ASSIGNED_IP] = assignedIp
            if (!externalIp.isNullOrBlank()) preferences[Keys.VPN_EXTERNAL_IP] = externalIp
            if (!endpoint.isNullOrBlank()) preferences[Keys.VPN_ENDPOINT] = endpoint
            if (!healthStatus.isNullOrBlank()) preferences[Keys.VPN_HEALTH_STATUS] = healthStatus
            // Числовые health-поля сохраняем строками.
            pingMs?.let { preferences[Keys.VPN_PING_MS] = it.toString() }
            // As with pingMs, null keeps the previous value; e.g. currentLoad = 40 is stored as
            // "40" and getVpnLoadPercent reads it back as 40.
            currentLoad?.let { preferences[Keys.VPN_LOAD_PERCENT] = it.toString() }
        }
    }

    suspend fun getVpnConfig(): String? {
        return context.authDataStore.data.first()[Keys.VPN_CONFIG]
    }

    suspend fun getVpnServerName(): String? {
        return context.authDataStore.data.first()[Keys.VPN_SERVER_NAME]
    }

    suspend fun getVpnCountryCode(): String? {
        return context.authDataStore.data.first()[Keys.VPN_COUNTRY_CODE]
    }

    suspend fun getVpnAssignedIp(): String? {
        return context.authDataStore.data.first()[Keys.VPN_ASSIGNED_IP]
    }

    // Не затираем известное состояние подписки значениями null/blank.
    suspend fun saveSubscriptionCache(status: String?, planType: String?, expiresAt: String?) {
        // Each field is checked on its own, so a response carrying only status updates status and
        // keeps the cached plan type and expiry.
        context.authDataStore.edit { preferences ->
            if (!status.isNullOrBlank()) preferences[Keys.SUBSCRIPTION_STATUS] = status
            if (!planType.isNullOrBlank()) preferences[Keys.SUBSCRIPTION_PLAN_TYPE] = planType
            if (!expiresAt.isNullOrBlank()) preferences[Keys.SUBSCRIPTION_EXPIRES_AT] = expiresAt
        }
    }

    // Сохранённый внешний IP клиента.
    suspend fun getVpnExternalIp(): String? {
        return context.authDataStore.data.first()[Keys.VPN_EXTERNAL_IP]
    }

    suspend fun getVpnEndpoint(): String? {
        return context.authDataStore.data.first()[Keys.VPN_ENDPOINT]
    }

    suspend fun getVpnHealthStatus(): String? {
        return context.authDataStore.data.first()[Keys.VPN_HEALTH_STATUS]
    }

    // Чтение числовых health-полей из строк.
    suspend fun getVpnPingMs(): Double? {
        // A stored value that does not parse yields null instead of throwing, e.g. "12.5" gives
        // 12.5 but "abc" gives null.
        return context.authDataStore.data.first()[Keys.VPN_PING_MS]?.toDoubleOrNull()
    }

    suspend fun getVpnLoadPercent(): Int? {
        return context.authDataStore.data.first()[Keys.VPN_LOAD_PERCENT]?.toIntOrNull()
    }

    suspend fun getSubscriptionStatus(): String? {
        return context.authDataStore.data.first()[Keys.SUBSCRIPTION_STATUS]
    }

    suspend fun getSubscriptionPlanType(): String? {
        return context.authDataStore.data.first()[Keys.SUBSCRIPTION_PLAN_TYPE]
    }

    suspend fun getSubscriptionExpiresAt(): String? {
        return context.authDataStore.data.first()[Keys.SUBSCRIPTION_EXPIRES_AT]
    }

    // Only the tokens are removed, so user data, the device id and the VPN and subscription cache
    // survive, and getOrCreateClientDeviceId returns the same id after the next login.
    suspend fun clear() {
        context.authDataStore.edit { preferences ->
            preferences.remove(Keys.ACCESS_TOKEN)
            preferences.remove(Keys.REFRESH_TOKEN)
        }
    }

    // These string names are the keys on disk, and renaming one leaves previously saved values
    // unreachable under the new key.
    private object Keys {
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val USER_EMAIL = stringPreferencesKey("user_email")
        val USER_ROLE = stringPreferencesKey("user_role")
        val USER_ID = stringPreferencesKey("user_id")
        // Персистентный device_id мобильного устройства.
        val CLIENT_DEVICE_ID = stringPreferencesKey("client_device_id")
        val VPN_CONFIG = stringPreferencesKey("vpn_config")
        val VPN_SERVER_NAME = stringPreferencesKey("vpn_server_name")
        val VPN_COUNTRY_CODE = stringPreferencesKey("vpn_country_code")
        val VPN_ASSIGNED_IP = stringPreferencesKey("vpn_assigned_ip")
        val SUBSCRIPTION_STATUS = stringPreferencesKey("subscription_status")
        val SUBSCRIPTION_PLAN_TYPE = stringPreferencesKey("subscription_plan_type")
        val SUBSCRIPTION_EXPIRES_AT = stringPreferencesKey("subscription_expires_at")
        val VPN_EXTERNAL_IP = stringPreferencesKey("vpn_external_ip")
        val VPN_ENDPOINT = stringPreferencesKey("vpn_endpoint")
        val VPN_HEALTH_STATUS = stringPreferencesKey("vpn_health_status")
        // Health-метрики сохраняем как строки (ping в мс / процент load).
        val VPN_PING_MS = stringPreferencesKey("vpn_ping_ms")
        val VPN_LOAD_PERCENT = stringPreferencesKey("vpn_load_percent")
    }
}
