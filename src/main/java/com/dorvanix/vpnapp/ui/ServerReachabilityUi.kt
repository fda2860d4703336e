/*
 * Holds a server check's progress, result, latency and error for display.
 */
package com.dorvanix.vpnapp.ui

data class ServerReachabilityUi(
    val isChecking: Boolean,
    val available: Boolean?,
    val pingMs: Long?,
    val error: String?,
)
