// Stand-in for com.wireguard.android:tunnel's config parser (not served by the registry). It parses
// wg-quick text for real and throws on malformed text.
package com.wireguard.config

import java.io.InputStream
import java.util.Base64

class Config private constructor(
    val interfaceSection: Map<String, String>,
    val peers: List<Map<String, String>>,
) {
    companion object {
        /**
         * Malformed text throws IllegalArgumentException here, while the library's parse declares
         * the checked IOException and BadConfigException.
         */
        fun parse(stream: InputStream): Config {
            var interfaceSection: MutableMap<String, String>? = null
            val peers = mutableListOf<MutableMap<String, String>>()
            var section: MutableMap<String, String>? = null
            stream.bufferedReader().readLines().forEach { rawLine ->
                val line = rawLine.substringBefore('#').trim()
                when {
                    line.isEmpty() -> Unit
                    line.equals("[Interface]", ignoreCase = true) -> {
                        if (interfaceSection != null) throw IllegalArgumentException("Duplicate [Interface]")
                        section = mutableMapOf<String, String>().also { interfaceSection = it }
                    }
                    line.equals("[Peer]", ignoreCase = true) -> section = mutableMapOf<String, String>().also { peers += it }
                    '=' in line && section != null -> {
                        section!![line.substringBefore('=').trim().lowercase()] = line.substringAfter('=').trim()
                    }
                    else -> throw IllegalArgumentException("Malformed line: $line")
                }
            }
            val iface = interfaceSection ?: throw IllegalArgumentException("Missing [Interface]")
            requireKey(iface, "privatekey")
            require(!iface["address"].isNullOrBlank()) { "Missing Address" }
            // Text with no [Peer] section is rejected here, while the library accepts a config
            // with only an [Interface] section.
            if (peers.isEmpty()) throw IllegalArgumentException("Missing [Peer]")
            peers.forEach { peer ->
                requireKey(peer, "publickey")
                require(!peer["allowedips"].isNullOrBlank()) { "Missing AllowedIPs" }
                peer["endpoint"]?.let { require(Regex(".+:\\d{1,5}").matches(it)) { "Bad Endpoint: $it" } }
            }
            return Config(iface, peers)
        }

        private fun requireKey(section: Map<String, String>, name: String) {
            val value = section[name] ?: throw IllegalArgumentException("Missing $name")
            val bytes = runCatching { Base64.getDecoder().decode(value) }.getOrNull()
            require(bytes?.size == 32) { "Bad key for $name" }
        }
    }
}
