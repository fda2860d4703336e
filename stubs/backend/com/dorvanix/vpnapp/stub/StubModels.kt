// Stands in for the backend's data model: accounts, tariffs, VPN servers, device peers and payments.
package com.dorvanix.vpnapp.stub

import java.security.SecureRandom
import java.time.Instant
import java.util.Base64

class StubAccount(
    val id: String,
    val email: String?,
    val role: String,
    var planType: String?,
    var expiresAt: Instant?,
    var maxDevices: Int,
) {
    val hasActiveSubscription: Boolean
        get() = planType != null && (expiresAt == null || expiresAt!!.isAfter(Instant.now()))

    fun userJson(): Map<String, Any?> = mapOf("id" to id, "email" to email, "role" to role)
}

class StubTariff(
    val id: String,
    val name: String,
    val planType: String,
    val price: String?,
    val currency: String?,
    val telegramStarsAmount: Int?,
    val tonAmount: String?,
    val durationDays: Int,
    val active: Boolean,
) {
    fun json(): Map<String, Any?> = mapOf(
        "id" to id, "name" to name, "planType" to planType, "price" to price, "currency" to currency,
        "telegramStarsAmount" to telegramStarsAmount, "tonAmount" to tonAmount,
        "durationDays" to durationDays, "active" to active,
    )
}

class StubServer(val id: String, val name: String, val country: String, val host: String) {
    fun json(): Map<String, Any?> =
        mapOf("id" to id, "name" to name, "country" to country, "host" to host, "status" to "ONLINE")
}

/** One peer per account and client device id; renewing it keeps the address and changes the keys. */
class StubDevice(
    val accountId: String,
    val clientDeviceId: String,
    val deviceId: String,
    val assignedIp: String,
    var platform: String?,
    var deviceName: String?,
) {
    var peerId = ""
    var server: StubServer? = null
    var privateKey = ""
    var publicKey = ""
    var createdAtMs = 0L

    fun renew(peerId: String, server: StubServer) {
        this.peerId = peerId
        this.server = server
        privateKey = randomKey()
        publicKey = randomKey()
        createdAtMs = System.currentTimeMillis()
    }

    val endpoint: String get() = "${server!!.host}:51820"

    val config: String
        get() = "[Interface]\nPrivateKey = $privateKey\nAddress = $assignedIp/32\nDNS = 1.1.1.1\n\n" +
            "[Peer]\nPublicKey = $publicKey\nEndpoint = $endpoint\nAllowedIPs = 0.0.0.0/0\n"

    /** The fields DeviceConfigResponse and PeerConfigResponse share. */
    fun profileJson(): Map<String, Any?> = mapOf(
        "peerId" to peerId, "serverId" to server!!.id, "serverName" to server!!.name,
        "countryCode" to server!!.country, "externalIp" to server!!.host, "endpoint" to endpoint,
        "assignedIp" to assignedIp, "peerStatus" to "ACTIVE", "healthStatus" to "HEALTHY",
        "pingMs" to 12.0, "currentLoad" to 17, "cpuLoadPercent" to 9.5, "memoryLoadPercent" to 31.0,
        "activePeersCount" to 4, "config" to config,
    )

    fun peerJson(): Map<String, Any?> = mapOf(
        "id" to peerId, "publicKey" to publicKey, "address" to "$assignedIp/32", "dns" to "1.1.1.1",
        "endpoint" to endpoint, "serverId" to server!!.id, "serverName" to server!!.name,
        "countryCode" to server!!.country, "assignedIp" to assignedIp, "status" to "ACTIVE",
    )

    /** Traffic grows with the time since the peer was (re)created; a handshake happens every 2 minutes. */
    fun runtimeJson(): Map<String, Any?> {
        val seconds = (System.currentTimeMillis() - createdAtMs) / 1000
        return mapOf(
            "serverName" to server!!.name, "endpoint" to endpoint, "assignedIp" to assignedIp,
            "peerStatus" to "ACTIVE", "handshakeStatus" to "ACTIVE",
            "latestHandshakeAt" to Instant.ofEpochMilli(createdAtMs + seconds / 120 * 120_000).toString(),
            "latestHandshakeAgoSeconds" to seconds % 120,
            "rxBytes" to 4096 + seconds * 20_480, "txBytes" to 2048 + seconds * 8_192,
            "userMessage" to "Соединение активно",
        )
    }

    private fun randomKey(): String =
        Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
}

class StubPayment(
    val id: String,
    val accountId: String,
    val provider: String,
    val tariff: StubTariff,
    val externalPaymentId: String,
    val amount: String,
    val currency: String,
    val paymentUrl: String?,
    val providerPayload: String?,
) {
    val createdAt: String = Instant.now().toString()
    var status = "PENDING"
    var paidAt: String? = null

    fun json(email: String?): Map<String, Any?> = mapOf(
        "id" to id, "userId" to accountId, "userEmail" to email, "provider" to provider,
        "tariffId" to tariff.id, "tariffCode" to tariff.planType, "tariffName" to tariff.name,
        "externalPaymentId" to externalPaymentId, "paymentUrl" to paymentUrl,
        "providerStatus" to if (status == "PAID") "succeeded" else "pending",
        "providerPayload" to providerPayload, "amount" to amount, "currency" to currency,
        "status" to status, "paidAt" to paidAt, "createdAt" to createdAt,
    )
}
