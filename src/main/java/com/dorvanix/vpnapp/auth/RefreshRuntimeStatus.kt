package com.dorvanix.vpnapp.auth

import android.util.Log

// Здесь не ломаем весь кабинет, если не получилось обновить этот блок.
/**
 * Runtime status не критичен для работы кабинета, поэтому ошибка тихая.
 * Крутилку включаем только при showLoading.
 */
internal suspend fun AuthViewModel.refreshRuntimeStatus(showLoading: Boolean = false) {
    // The spinner flag is set only when asked and only in Authorized state.
    if (showLoading) {
        val current = _state.value
        if (current is AuthState.Authorized) {
            _state.value = current.copy(isRefreshingStatus = true)
        }
    }

    runCatching {
        authRepository.getPeerRuntimeStatus()
    }.onSuccess { status ->
        val latest = _state.value
        if (latest is AuthState.Authorized) {
            _state.value = latest.copy(
                runtimeStatus = status,
                isRefreshingStatus = false,
            )
        }
    }.onFailure { error ->
        val latest = _state.value
        // The flag is cleared on failure too, so the spinner cannot stick. The old runtimeStatus
        // is kept.
        if (latest is AuthState.Authorized) {
            _state.value = latest.copy(isRefreshingStatus = false)
        }
        Log.w("DRATAZO_RUNTIME_STATUS", "Failed to load peer runtime status", error)
    }
}
