package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.PeerRuntimeStatusResponse

/**
 * Both ids are Strings, so swapping them compiles but queries another pair.
 */
suspend fun getPeerRuntimeStatus(
    clientId: String,
    clientDeviceId: String
): PeerRuntimeStatusResponse =
    ApiClient.authApi.getPeerRuntimeStatus(
        clientId,
        clientDeviceId
    )
