package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.PeerRuntimeStatusResponse

/**
 * Token and device id are both Strings, so swapping them compiles but sends the wrong headers.
 */
suspend fun getPeerRuntimeStatus(
    token: String,
    clientDeviceId: String
): PeerRuntimeStatusResponse =
    ApiClient.authApi.getPeerRuntimeStatus(
        token,
        clientDeviceId
    )
