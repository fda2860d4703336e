/*
 * Reachability outcome: pingMs is set on success, error on failure.
 */
package com.dorvanix.vpnapp.network

data class ServerReachabilityResult(
    val available: Boolean,
    val pingMs: Long?,
    val error: String?
)
