package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.dto.MeResponse
import com.dorvanix.vpnapp.api.dto.SubscriptionResponse

// Информация о кабинете.
// user и subscription - данные пользователя и подписки.
// vpn - VPN-конфиг, если API его уже отдал.
// error - мягкая ошибка получения VPN-конфига, кабинет из-за неё не ломаем.
// isOfflineMode - признак офлайн-режима.
data class CabinetInfo(
    val user: MeResponse,
    val subscription: SubscriptionResponse?,
    val vpn: VpnInfo? = null,
    val error: String? = null,
    val isOfflineMode: Boolean = false,
)
