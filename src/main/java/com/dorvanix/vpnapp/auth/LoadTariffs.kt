/*
 * Fetches the list of tariffs through ApiClient.authApi, passing the given token.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.ApiClient
import com.dorvanix.vpnapp.api.dto.TariffResponse

suspend fun loadTariffs(token: String): List<TariffResponse> =
    ApiClient.authApi.getTariffs(token)
