/*
 * Drives one WireGuard tunnel through GoBackend: connect forces it down, waits a second, parses
 * the config text and brings it up, and rolls back to down if that fails. Connect and disconnect
 * share a mutex, so their backend calls never interleave. disconnectOnAppClose blocks the calling
 * thread for a disconnect with a time limit, and isConnected reads the state cached in AppTunnel.
 */
package com.dorvanix.vpnapp.vpn

import android.content.Context
import android.util.Log

import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class WireGuardVpnManager(context: Context) {

    private val backend = GoBackend(context.applicationContext)
    private val tunnel = AppTunnel()
    private val tunnelMutex = Mutex()

    suspend fun connect(configText: String) {
        tunnelMutex.withLock {
            Log.d("DRATAZO_WG", "connect requested")

            try {
                Log.d("DRATAZO_WG", "before force DOWN")
                // Clears any earlier session first; a failure here is only logged, so the new
                // start still goes ahead.
                backend.setState(tunnel, Tunnel.State.DOWN, null)
                Log.d("DRATAZO_WG", "after force DOWN")
            } catch (e: Exception) {
                Log.w("DRATAZO_WG", "force DOWN failed, continue", e)
            }

            // The one-second wait runs while the mutex is held, so a concurrent disconnect also
            // waits through it.
            delay(1000)

            // A malformed config throws here, outside the try, so no rollback runs and the tunnel
            // stays as the forced DOWN step left it.
            val config = parseConfig(configText)

            try {
                // The config holds the private key, so only a marker is logged
                Log.d("DRATAZO_WG", "START_TUNNEL_CONFIG")

                Log.d("DRATAZO_WG", "before setState UP")
                backend.setState(tunnel, Tunnel.State.UP, config)
                Log.d("DRATAZO_WG", "after setState UP")
            } catch (e: Exception) {
                Log.e("DRATAZO_WG", "setState UP failed", e)

                try {
                    Log.d("DRATAZO_WG", "rollback DOWN after failed UP")
                    backend.setState(tunnel, Tunnel.State.DOWN, null)
                } catch (rollbackError: Exception) {
                    Log.w("DRATAZO_WG", "rollback DOWN failed", rollbackError)
                }

                // The original UP error is rethrown even when the rollback also fails; that second
                // failure is only logged.
                throw e
            }
        }
    }

    fun disconnectOnAppClose() {
        try {
            Log.d("DRATAZO_WG", "disconnectOnAppClose requested")

            runBlocking {
                // After 3000 ms the disconnect is abandoned and null is returned. Time spent
                // waiting for the mutex counts toward the limit, and the finished log is still
                // written.
                withTimeoutOrNull(3000) {
                    disconnect()
                }
            }

            Log.d("DRATAZO_WG", "disconnectOnAppClose finished")
        } catch (e: Exception) {
            Log.e("DRATAZO_WG", "disconnectOnAppClose failed", e)
        }
    }

    suspend fun reconnect(configText: String) {
        connect(configText)
    }

    suspend fun disconnect() {
        tunnelMutex.withLock {
            try {
                Log.d("DRATAZO_WG", "before setState DOWN")
                backend.setState(tunnel, Tunnel.State.DOWN, null)
                Log.d("DRATAZO_WG", "after setState DOWN")
            } catch (e: Exception) {
                Log.e("DRATAZO_WG", "setState DOWN failed", e)
                throw e
            }
        }
    }

    fun isConnected(): Boolean {
        return tunnel.getCurrentState() == Tunnel.State.UP
    }

    private fun parseConfig(configText: String): Config {
        val stream = ByteArrayInputStream(
            configText.toByteArray(StandardCharsets.UTF_8)
        )

        return Config.parse(stream)
    }
}
