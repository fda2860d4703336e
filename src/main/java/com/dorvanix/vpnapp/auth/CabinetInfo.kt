package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.dto.MeResponse
import com.dorvanix.vpnapp.api.dto.SubscriptionResponse

// Информация о кабинете.
// user и subscription - данные пользователя и подписки.
// vpn - VPN-конфиг, если API его уже отдал.
// vpnError - мягкая ошибка получения VPN-конфига, кабинет из-за неё не ломаем.
// offlineMode - признак офлайн-режима.
data class CabinetInfo(
    val user: MeResponse,
    val subscription: SubscriptionResponse?,
    val vpn: VpnInfo? = null,
    val vpnError: String? = null,
    val offlineMode: Boolean = false,
)
