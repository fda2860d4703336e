package com.dorvanix.vpnapp.network

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric only for android.util.Log; the probes are real UDP on 127.0.0.1.
@RunWith(RobolectricTestRunner::class)
class ServerReachabilityCheckerTest {

    private val sockets = mutableListOf<DatagramSocket>()

    /** A UDP server on 127.0.0.1 that answers datagram n (from 0) with [reply], or stays silent on null. */
    private fun udpServer(reply: (Int, ByteArray) -> ByteArray?): Int {
        // Port 0 picks a free port; the socket is kept so that closeServers can close it.
        val socket = DatagramSocket(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0)).also { sockets += it }
        Thread {
            // runCatching lets the loop end quietly when close makes receive throw.
            runCatching {
                var n = 0
                while (true) {
                    val packet = DatagramPacket(ByteArray(2048), 2048)
                    socket.receive(packet)
                    // A null reply sends nothing, so the checker sees silence for that datagram.
                    val answer = reply(n++, packet.data.copyOf(packet.length)) ?: continue
                    socket.send(DatagramPacket(answer, answer.size, packet.socketAddress))
                }
            }
        }.apply { isDaemon = true }.start()
        return socket.localPort
    }

    @After
    fun closeServers() = sockets.forEach { it.close() }

    private fun check(port: Int, attempts: Int = 1) = runBlocking {
        // The host is padded with spaces, which the checker has to trim; 400 ms per attempt keeps
        // the silent cases short.
        ServerReachabilityChecker().checkUdp(host = " 127.0.0.1 ", port = port, timeoutMs = 400, attempts = attempts)
    }

    @Test
    fun anEchoIsAvailableWithAPing() {
        val result = check(udpServer { _, data -> data })
        assertEquals(true to null, result.available to result.error)
        assertNotNull(result.pingMs)
        // The first attempt goes unanswered; the second one's echo counts.
        val retried = check(udpServer { n, data -> data.takeIf { n > 0 } }, attempts = 2)
        assertEquals(true, retried.available)
    }

    @Test
    fun aWrongReplyOrSilenceIsNotAvailable() {
        assertEquals(
            ServerReachabilityResult(available = false, pingMs = null, error = "Некорректный ответ сервера"),
            check(udpServer { _, _ -> "pong".toByteArray() }, attempts = 2),
        )
        assertEquals(
            ServerReachabilityResult(available = false, pingMs = null, error = "Не удалось проверить из вашей сети"),
            check(udpServer { _, _ -> null }, attempts = 2),
        )
        // A blank host is rejected with its own message.
        assertEquals(
            "Адрес сервера не указан",
            runBlocking { ServerReachabilityChecker().checkUdp(host = "  ") }.error,
        )
    }
}
