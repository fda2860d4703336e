/*
 * Response that describes one device, its assigned server, the server's health and load figures,
 * and a config string. Every field is nullable, so callers must handle a missing value for each
 * one.
 */
package com.dorvanix.vpnapp.api.dto

data class DeviceConfigResponse(
    val deviceId: String?,
    val peerId: String?,
    val platform: String?,
    val deviceName: String?,
    val serverId: String?,
    val serverName: String?,
    val countryCode: String?,
    val externalIp: String?,
    val endpoint: String?,
    val assignedIp: String?,
    val peerStatus: String?,
    val healthStatus: String?,
    val pingMs: Double?,
    val currentLoad: Int?,
    val cpuLoadPercent: Double?,
    val memoryLoadPercent: Double?,
    val activePeersCount: Int?,
    val config: String?,
)
