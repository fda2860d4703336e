package com.dorvanix.vpnapp.auth

// Что можно повторить после ошибки.
/**
 * Each value names an operation that can be retried after it fails.
 */
enum class RetryAction {
    LOAD_TARIFFS,
    CREATE_STARS_INVOICE,
    CREATE_PAYMENT,
}
