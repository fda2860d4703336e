/*
 * Logs in by pairing code: trims it, sets Loading, fetches the cabinet and servers, publishes
 * Authorized, then starts reachability checks; any exception becomes Error.
 */
package com.dorvanix.vpnapp.auth

internal suspend fun AuthViewModel.loginByPairingCode(code: String) {
    val normalizedCode = code.trim()
    // Whitespace-only input ends here, before any network call.
    if (normalizedCode.isBlank()) {
        _state.value = AuthState.Error(message = "Введите код подключения")
        return
    }

    _state.value = AuthState.Loading

    try {
        val info = authRepository.loginByPairingCode(normalizedCode)
        val availableServers = loadAvailableServersSafe()
        // The cabinet's soft error is cleared.
        _state.value = AuthState.Authorized(
            cabinet = info.copy(error = null),
            availableServers = availableServers,
        )
        checkServersReachability()
    } catch (error: Exception) {
        _state.value = AuthState.Error(
            message = userFriendlyErrorMessage(
                error,
                "Не удалось выполнить вход по коду",
            ),
        )
    }
}
