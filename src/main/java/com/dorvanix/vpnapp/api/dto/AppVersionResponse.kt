package com.dorvanix.vpnapp.api.dto

/**
 * Ответ с информацией о версии приложения.
 * Все поля nullable.
 */
data class AppVersionResponse(
    val latestVersionCode: Int?,
    val latestVersionName: String?,
    val minSupportedVersionCode: Int?,
    val apkUrl: String?,
    val message: String?,
    val required: Boolean?
)
