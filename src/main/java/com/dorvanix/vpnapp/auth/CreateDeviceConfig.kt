package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.CreateDeviceConfigRequest
import com.dorvanix.vpnapp.api.dto.DeviceConfigResponse

/**
 * Platform is always "ANDROID", and no country code is sent.
 */
suspend fun createDeviceConfig(
    token: String,
    deviceName: String?,
    clientDeviceId: String,
    serverId: String?,
): DeviceConfigResponse = ApiClient.authApi.createDeviceConfig(
    bearerToken = token,
    request = CreateDeviceConfigRequest(
        platform = "ANDROID",
        deviceName = deviceName,
        clientDeviceId = clientDeviceId,
        countryCode = null,
        serverId = serverId,
    ),
)
