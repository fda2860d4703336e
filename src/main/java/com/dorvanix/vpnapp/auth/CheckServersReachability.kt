package com.dorvanix.vpnapp.auth

import android.util.Log
import com.dorvanix.vpnapp.api.dto.AvailableVpnServerResponse
import com.dorvanix.vpnapp.ui.ServerReachabilityUi

/**
 * Локальная MVP-проверка доступности по UDP:
 * сейчас это только сигнал, что active endpoint can be reached,
 * а не точное измерение ping.
 * Реальное подключение проверяется уже самим VPN-туннелем.
 */
/**
 * Здесь серверы появляются сразу со статусом "идёт проверка".
 * Потом проходимся по host из списка серверов и показываем результат.
 */
internal suspend fun AuthViewModel.checkServersReachability(
    servers: List<AvailableVpnServerResponse>,
    currentState: AuthState.Authorized,
) {
    // Every server starts as "checking" so each row shows progress before any probe returns.
    // Entries are keyed by id, so duplicate ids collapse into one.
    val checkingState = servers.associate { server ->
        server.id to ServerReachabilityUi(
            isChecking = true,
            available = null,
            pingMs = null,
            error = null,
        )
    }

    _state.value = currentState.copy(serverReachability = checkingState)

    // Working copy: each loop pass replaces one entry, and a snapshot of it is published after
    // every server.
    val finalState = checkingState.toMutableMap()

    servers.forEach { server ->
        val host = server.host.orEmpty()

        Log.d(
            "DRATAZO_REACHABILITY",
            "checking server id=${server.id}, name=${server.name}, host=${server.host}",
        )

        // A null or blank host skips the probe and is marked unavailable at once.
        finalState[server.id] = if (host.isNotBlank()) {
            // Servers are probed one after another, each inside its own loop pass.
            val result = reachabilityChecker.checkUdp(
                host = host,
                port = 51821,
                timeoutMs = 3000,
                attempts = 2,
            )

            ServerReachabilityUi(
                isChecking = false,
                available = result.available,
                pingMs = result.pingMs,
                error = result.error,
            )
        } else {
            ServerReachabilityUi(
                isChecking = false,
                available = false,
                pingMs = null,
                error = "Host не указан",
            )
        }

        Log.d(
            "DRATAZO_REACHABILITY",
            "result server=${server.name}, host=${server.host}, available=${finalState[server.id]?.available}, ping=${finalState[server.id]?.pingMs}, error=${finalState[server.id]?.error}",
        )

        // показываем результат сразу, не дожидаясь завершения всех проверок.
        val latest = _state.value

        // State is re-read after the probe because it may have left Authorized meanwhile. Results
        // are then dropped, but the loop continues.
        if (latest is AuthState.Authorized) {
            _state.value = latest.copy(serverReachability = finalState.toMap())
        }
    }
}
