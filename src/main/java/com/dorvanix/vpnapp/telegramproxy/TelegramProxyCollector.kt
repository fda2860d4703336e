/*
 * Downloads text lists of Telegram proxy links over HTTP, parses each line into a TelegramProxy,
 * times a TCP connect to each one and returns the fastest reachable proxies. collectWorkingProxies
 * drives the flow. loadSources fetches and parses lines through parseProxyLine and
 * parseQueryParams. checkProxies then runs checkTcp for many proxies at once. Fallback lists are
 * fetched only when fewer than limit priority proxies connect.
 */
package com.dorvanix.vpnapp.telegramproxy

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.OkHttpClient
import okhttp3.Request

class TelegramProxyCollector(private val httpClient: OkHttpClient = OkHttpClient()) {

    // The system property dratazo.proxy.sourcesUrl moves every list to that host, keeping its path.
    private val sourcesUrl: String? = System.getProperty("dratazo.proxy.sourcesUrl")

    /**
     * Declaration order matters: sourcesUrl must be initialized above this line, or localSource
     * would still see null and ignore the override.
     */
    private val prioritySources = listOf(
        "https://list-host-a.example/telegram-proxy-collector/main/proxy_ru.txt",
        "https://list-host-a.example/telegram-proxy-collector/main/proxy_all.txt"
    ).map(::localSource)

    private val fallbackSources = listOf(
        "https://list-host-a.example/telegram-proxy-collector/main/proxy_eu.txt",
        "https://list-host-b.example/mtproto/master/all_proxies.txt",
        "https://list-host-c.example/mtproto-for-telegram/master/all_proxies.txt"
    ).map(::localSource)

    suspend fun collectWorkingProxies(limit: Int = 5): List<TelegramProxy> = withContext(Dispatchers.IO) {
        // Shuffling before take(180) caps the number of connect attempts, and each call may check
        // a different random sample.
        val priority = loadSources(prioritySources)
            .distinctBy { it.key() }
            .shuffled()
            .take(180)
        val checkedPriority = checkProxies(priority).sortedBy { it.pingMs ?: Long.MAX_VALUE }
        // For example, with limit 5, if 7 priority proxies connect, the 5 fastest are returned and
        // the fallback lists are never downloaded.
        if (checkedPriority.size >= limit) return@withContext checkedPriority.take(limit)

        val fallback = loadSources(fallbackSources)
            .distinctBy { it.key() }
            .shuffled()
            .take(300)
        // The merged result is deduplicated again because one proxy can appear in both priority
        // and fallback lists.
        val checkedFallback = checkProxies(fallback).sortedBy { it.pingMs ?: Long.MAX_VALUE }

        (checkedPriority + checkedFallback)
            .distinctBy { it.key() }
            .sortedBy { it.pingMs ?: Long.MAX_VALUE }
            .take(limit)
    }

    /**
     * Trailing slashes are trimmed from the override before the original path is appended. Only
     * that path is kept, so the scheme, host and query of the listed URL are dropped.
     */
    private fun localSource(url: String): String =
        sourcesUrl?.trimEnd('/')?.plus(URI(url).path) ?: url

    private fun loadSources(sourceUrls: List<String>): List<TelegramProxy> {
        val proxies = mutableListOf<TelegramProxy>()
        for (sourceUrl in sourceUrls) {
            // A failed request or a non-2xx response adds nothing from that source, and the
            // remaining sources are still loaded.
            runCatching {
                val request = Request.Builder()
                    .url(sourceUrl)
                    .header("User-Agent", "DrataZo Android")
                    .build()
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@runCatching
                    val body = response.body?.string().orEmpty()
                    body.lineSequence()
                        .mapNotNull { line -> parseProxyLine(line) }
                        .forEach { proxy -> proxies.add(proxy) }
                }
            }
        }
        return proxies
    }

    private suspend fun checkProxies(proxies: List<TelegramProxy>): List<TelegramProxy> = coroutineScope {
        // A coroutine is started for every proxy, but the semaphore lets at most 50 connect
        // attempts run at the same time.
        val semaphore = Semaphore(50)
        proxies
            .map { proxy ->
                async(Dispatchers.IO) {
                    semaphore.withPermit { checkTcp(proxy) }
                }
            }
            .awaitAll()
            .filterNotNull()
    }

    private fun checkTcp(proxy: TelegramProxy): TelegramProxy? {
        // The measured time also covers socket creation, and a reachable proxy reports roughly
        // 2000 ms at most because of the connect timeout.
        val start = System.currentTimeMillis()
        // A successful connect counts even if closing the socket fails afterwards
        var connected = false
        runCatching {
            Socket().use { socket ->
                socket.connect(
                    InetSocketAddress(proxy.server, proxy.port),
                    2000
                )
                connected = true
            }
        }
        val elapsed = System.currentTimeMillis() - start
        return if (connected) proxy.copy(pingMs = elapsed) else null
    }

    private fun parseProxyLine(line: String): TelegramProxy? {
        val raw = line.trim()
        if (raw.isBlank()) return null
        // Any line without "proxy?" somewhere in it is skipped before URI parsing.
        if (!raw.contains("proxy?")) return null

        val normalizedRaw = when {
            raw.startsWith("tg://") -> raw.replaceFirst("tg://", "https://t.me/")
            raw.startsWith("https://") || raw.startsWith("http://") -> raw
            raw.startsWith("t.me/") -> "https://$raw"
            else -> return null
        }

        val uri = runCatching { URI(normalizedRaw) }.getOrNull() ?: return null
        val query = parseQueryParams(uri.rawQuery)

        val server = query["server"]?.trim()
        val port = query["port"]?.toIntOrNull()
        val secret = query["secret"]?.trim()

        // A port of 0 or 70000 fails this check, and so does a missing or non-numeric port.
        if (server.isNullOrBlank() || port == null || port !in 1..65535 || secret.isNullOrBlank()) {
            return null
        }

        return TelegramProxy(server = server, port = port, secret = secret)
    }

    private fun parseQueryParams(rawQuery: String?): Map<String, String> {
        if (rawQuery.isNullOrBlank()) return emptyMap()
        return rawQuery
            .split("&")
            .mapNotNull { pair ->
                val parts = pair.split("=", limit = 2)
                if (parts.size != 2) return@mapNotNull null
                val key = decodeUrlPart(parts[0])
                val value = decodeUrlPart(parts[1])
                if (key.isBlank()) null else key to value
            }
            .toMap()
    }

    private fun decodeUrlPart(value: String): String {
        // URLDecoder turns "+" into a space. A malformed percent escape throws, which stops
        // parsing of the current source inside the runCatching in loadSources, but proxies already
        // added are kept.
        return URLDecoder.decode(value, StandardCharsets.UTF_8.name())
    }
}
