package com.dorvanix.vpnapp.api.dto

/**
 * Тело запроса на создание конфигурации устройства.
 */
data class CreateDeviceConfigRequest(
    val platform: String?,
    val deviceName: String?,
    val clientDeviceId: String?,
    val countryCode: String?,
    val serverId: String? = null,
)
