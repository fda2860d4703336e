/*
 * Tests whether a server answers a UDP echo probe from this device and measures the round-trip
 * time. checkUdp trims and validates the host, then runs up to the requested number of single
 * attempts on the IO dispatcher and returns the first success. Each attempt opens a new socket and
 * sends a fresh random token. It then waits up to the timeout and counts success only when the
 * reply text equals that token. Every failure becomes a ServerReachabilityResult with null pingMs
 * and an error message.
 */
package com.dorvanix.vpnapp.network

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ServerReachabilityChecker {

    /**
     * Blocking socket calls run on Dispatchers.IO, so callers can invoke this from the main
     * thread.
     */
    suspend fun checkUdp(
        host: String,
        port: Int = 51821,
        timeoutMs: Int = 3_000,
        attempts: Int = 2
    ): ServerReachabilityResult = withContext(Dispatchers.IO) {
        val normalizedHost = host.trim()
        Log.d(
            TAG,
            "UDP check requested host=$normalizedHost port=$port timeoutMs=$timeoutMs attempts=$attempts"
        )

        // A blank host returns a failure at once, without opening any socket.
        if (normalizedHost.isBlank()) {
            Log.w(TAG, "UDP check skipped: host is blank")
            return@withContext ServerReachabilityResult(
                available = false,
                pingMs = null,
                error = "Адрес сервера не указан"
            )
        }

        var lastError: String? = null
        // A count of zero or less still runs one attempt. With the defaults, two attempts of 3000
        // ms each bound the wait at roughly 6 seconds plus resolution time.
        repeat(attempts.coerceAtLeast(1)) { index ->
            val attemptNumber = index + 1
            val result = runSingleUdpCheck(
                host = normalizedHost,
                port = port,
                timeoutMs = timeoutMs,
                attemptNumber = attemptNumber
            )
            // The first successful attempt ends the loop, so later attempts never run.
            if (result.available) {
                return@withContext result
            }
            lastError = result.error
        }

        // Reached only when every attempt failed, and it reports the last attempt's error.
        ServerReachabilityResult(
            available = false,
            pingMs = null,
            error = lastError ?: "Не удалось проверить из вашей сети"
        )
    }

    private fun runSingleUdpCheck(
        host: String,
        port: Int,
        timeoutMs: Int,
        attemptNumber: Int
    ): ServerReachabilityResult {
        // A new random token per attempt means only a reply carrying this attempt's exact text
        // counts as success.
        val pingToken = "dratazo-${UUID.randomUUID()}"
        val payload = pingToken.toByteArray(Charsets.UTF_8)

        return try {
            // The use block closes the socket on success and on any thrown exception.
            DatagramSocket().use { socket ->
                socket.soTimeout = timeoutMs
                // Constructing InetSocketAddress with a hostname attempts DNS resolution here.
                val targetAddress = InetSocketAddress(host, port)
                Log.d(
                    TAG,
                    "UDP check attempt=$attemptNumber resolvedAddress=$targetAddress"
                )

                val sentDatagram = DatagramPacket(payload, payload.size, targetAddress)
                // Replies longer than 1024 bytes are truncated and therefore cannot equal the
                // token.
                val responseBuffer = ByteArray(1024)
                val receivedDatagram = DatagramPacket(responseBuffer, responseBuffer.size)

                // Timing starts before send, so elapsedMs covers the send and the wait; for
                // example, a start at 1000 and a reply at 1042 give 42 ms.
                val startedAt = System.currentTimeMillis()
                Log.d(
                    TAG,
                    "UDP packet send start attempt=$attemptNumber host=$host port=$port token=$pingToken"
                )
                socket.send(sentDatagram)
                Log.d(
                    TAG,
                    "UDP packet sent attempt=$attemptNumber host=$host port=$port"
                )
                socket.receive(receivedDatagram)
                val elapsedMs = System.currentTimeMillis() - startedAt

                // Only the received length is decoded. Using the whole buffer would append
                // trailing zero bytes and break the comparison.
                val response = String(
                    receivedDatagram.data,
                    0,
                    receivedDatagram.length,
                    Charsets.UTF_8
                )
                Log.d(
                    TAG,
                    "UDP response attempt=$attemptNumber host=$host port=$port pingMs=$elapsedMs response=$response"
                )

                // The server is expected to echo the token back unchanged
                if (response == pingToken) {
                    ServerReachabilityResult(
                        available = true,
                        pingMs = elapsedMs,
                        error = null
                    )
                } else {
                    ServerReachabilityResult(
                        available = false,
                        pingMs = null,
                        error = "Некорректный ответ сервера"
                    )
                }
            }
        } catch (error: Exception) {
            // Timeouts, resolution problems and I/O errors all collapse into the same generic
            // failure message.
            Log.w(
                TAG,
                "UDP check failed attempt=$attemptNumber host=$host port=$port error=${error.message}",
                error
            )
            ServerReachabilityResult(
                available = false,
                pingMs = null,
                error = "Не удалось проверить из вашей сети"
            )
        }
    }

    private companion object {
        const val TAG = "DRATAZO_REACHABILITY"
    }
}
