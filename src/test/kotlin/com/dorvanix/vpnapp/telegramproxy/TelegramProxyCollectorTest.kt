/*
 * Feeds TelegramProxyCollector two proxy lists from a local HTTP server and checks which entries
 * collectWorkingProxies keeps. Five local TCP listeners serve as the proxies: three back the valid
 * links, one backs the malformed lines, and one is closed, so its link cannot connect. The lists'
 * base URL is passed through a system property set in serve, which must run before
 * collectWorkingProxies.
 */
package com.dorvanix.vpnapp.telegramproxy

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

// The collector's line parsing, reached through collectWorkingProxies with a local list server
// (only the two priority lists answer) and local TCP listeners as proxies.
class TelegramProxyCollectorTest {

    private val loopback = InetAddress.getByName("127.0.0.1")
    /**
     * Port 0 gives each listener its own free port on loopback.
     */
    private val listeners = List(5) { ServerSocket(0, 50, loopback) }
    private val lists = HttpServer.create(InetSocketAddress(loopback, 0), 0)

    init {
        listeners.forEach { server ->
            Thread { runCatching { while (true) server.accept().close() } }.apply { isDaemon = true }.start()
        }
    }

    @After
    fun stop() {
        lists.stop(0)
        listeners.forEach { it.close() }
    }

    private fun serve(files: Map<String, String>) {
        lists.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]?.toByteArray()
            // A missing file answers 404 with -1, meaning no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        lists.start()
        System.setProperty("dratazo.proxy.sourcesUrl", "http://127.0.0.1:${lists.address.port}")
    }

    @Test
    fun acceptsTheThreeLinkFormsOnceEachAndDropsMalformedLines() {
        // The fifth port is closed right away, so a link to it cannot connect.
        val (p1, p2, p3, live, dead) = listeners.map { it.localPort }
        listeners[4].close()
        serve(
            mapOf(
                "/telegram-proxy-collector/main/proxy_ru.txt" to """
                    tg://proxy?server=127.0.0.1&port=$p1&secret=s1
                    https://t.me/proxy?server=127.0.0.1&port=$p2&secret=s%2B2
                      t.me/proxy?server=127.0.0.1&port=$p3&secret=s3

                    tg://proxy?server=127.0.0.1&port=$p1&secret=s1
                    tg://socks?server=127.0.0.1&port=$live&secret=socks
                    ftp://proxy?server=127.0.0.1&port=$live&secret=ftp
                    proxy?server=127.0.0.1&port=$live&secret=bare
                    tg://proxy?server=&port=$live&secret=noserver
                    tg://proxy?server=127.0.0.1&port=$live
                    tg://proxy?server=127.0.0.1&port=$live&secret=%20
                    tg://proxy?server=127.0.0.1&port=abc&secret=s
                    tg://proxy?server=127.0.0.1&port=70000&secret=s
                    tg://proxy?server=127.0.0.1&port=0&secret=s
                """.trimIndent(),
                "/telegram-proxy-collector/main/proxy_all.txt" to """
                    https://t.me/proxy?server=127.0.0.1&port=$p2&secret=s%2B2
                    tg://proxy?server=127.0.0.1&port=$dead&secret=dead
                    not a proxy line
                """.trimIndent(),
            ),
        )

        val proxies = runBlocking { TelegramProxyCollector().collectWorkingProxies(limit = 10) }

        assertEquals(
            setOf("127.0.0.1:$p1:s1", "127.0.0.1:$p2:s+2", "127.0.0.1:$p3:s3"),
            proxies.map { it.key() }.toSet(),
        )
        // A size of 3 with 3 distinct keys means no proxy appears twice.
        assertEquals(3, proxies.size)
        // Every kept proxy carries a measured ping.
        assertTrue(proxies.all { it.pingMs != null })
        // limit caps the result: 2 of the 3 working proxies.
        assertEquals(2, runBlocking { TelegramProxyCollector().collectWorkingProxies(limit = 2) }.size)
    }
}
