/*
 * Holds app update details in six nullable fields, so each may be null.
 */
package com.dorvanix.vpnapp.auth

data class AppUpdateInfo(
    val latestVersionCode: Int?,
    val latestVersionName: String?,
    val minSupportedVersionCode: Int?,
    val apkUrl: String?,
    val message: String?,
    val required: Boolean?
)
