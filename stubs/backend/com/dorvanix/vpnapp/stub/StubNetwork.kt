// Stands in for the VPN servers' UDP echo (port 51821) and the public Telegram proxy lists with their proxies.
package com.dorvanix.vpnapp.stub

import java.net.BindException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

internal object StubNetwork {

    private val loopback: InetAddress = InetAddress.getByName("127.0.0.1")

    /** Echoes every datagram on 127.0.0.1:51821; a port already bound (another stand-in) is left to its owner. */
    fun startUdpEcho() {
        val socket = try {
            DatagramSocket(InetSocketAddress(loopback, 51821))
        } catch (_: BindException) {
            return
        }
        daemon("stub-udp-echo") {
            val buffer = ByteArray(2048)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                socket.send(DatagramPacket(packet.data, packet.length, packet.socketAddress))
            }
        }
    }

    /**
     * Opens three proxies that accept and close TCP connections and returns the list files by path:
     * two reachable proxies in the priority lists, one in a fallback list, one proxy on a port with no
     * listener, duplicates and malformed lines.
     */
    fun startProxyLists(): Map<String, String> {
        val (p1, p2, p3) = List(3) { startTcpListener() }
        val dead = ServerSocket(0, 1, loopback).use { it.localPort }
        val secret = "ee1603010200010001fc030386e24c3add"
        return mapOf(
            "telegram-proxy-collector/main/proxy_ru.txt" to """
                tg://proxy?server=127.0.0.1&port=$p1&secret=$secret
                https://t.me/proxy?server=127.0.0.1&port=$dead&secret=dd$secret
                tg://proxy?server=127.0.0.1&port=abc&secret=$secret
                not a proxy line at all
            """.trimIndent(),
            "telegram-proxy-collector/main/proxy_all.txt" to """
                https://t.me/proxy?server=127.0.0.1&port=$p2&secret=dd$secret
                tg://proxy?server=127.0.0.1&port=$p1&secret=$secret
                tg://proxy?server=127.0.0.1&port=70000&secret=$secret
            """.trimIndent(),
            "telegram-proxy-collector/main/proxy_eu.txt" to """
                t.me/proxy?server=127.0.0.1&port=$p3&secret=$secret
                tg://proxy?server=127.0.0.1&port=$p3
            """.trimIndent(),
            "mtproto/master/all_proxies.txt" to """
                # MTProto proxies
                https://t.me/proxy?server=&port=443&secret=$secret
                tg://socks?server=127.0.0.1&port=1080
            """.trimIndent(),
            "mtproto-for-telegram/master/all_proxies.txt" to """
                tg://proxy?server=127.0.0.1&port=$dead&secret=$secret
                proxy?server
            """.trimIndent(),
        )
    }

    private fun startTcpListener(): Int {
        val server = ServerSocket(0, 50, loopback)
        daemon("stub-proxy-${server.localPort}") {
            while (true) server.accept().close()
        }
        return server.localPort
    }

    fun daemon(name: String, body: () -> Unit) {
        Thread({ runCatching(body) }, name).apply { isDaemon = true }.start()
    }
}
