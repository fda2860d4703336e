package com.dorvanix.vpnapp.auth

// Что можно повторить после ошибки.
enum class RetryAction {
    /**
     * Each value names an operation that can be retried after it fails.
     */
    LOAD_TARIFFS,
    CREATE_STARS_INVOICE,
    CREATE_PAYMENT,
}
