/*
 * Models each step an auth, purchase and VPN flow can be in as one sealed hierarchy. Steps that
 * need no data are singleton objects, and steps that carry data are immutable data classes. Most
 * data-carrying states hold a CabinetInfo, so each of those screens has the account data at hand.
 * Because the interface is sealed, a `when` expression over it must cover every variant, so adding
 * a state makes such expressions fail to compile until they handle it.
 */
package com.dorvanix.vpnapp.auth

import com.dorvanix.vpnapp.api.dto.AvailableVpnServerResponse
import com.dorvanix.vpnapp.api.dto.PaymentResponse
import com.dorvanix.vpnapp.api.dto.PeerRuntimeStatusResponse
import com.dorvanix.vpnapp.ui.ServerReachabilityUi

/**
 * Data objects give each parameterless state one instance with a readable toString and value
 * equality.
 */
sealed interface AuthState {
    data object Loading : AuthState
    data object NeedTelegramOpen : AuthState
    data object AuthorizingByCode : AuthState
    data object DesktopPairingConfirming : AuthState

    data class PairingCodeError(
        val message: String
    ) : AuthState

    data class DesktopPairingDone(
        val message: String
    ) : AuthState

    /**
     * Every field but cabinet has a default, so Authorized(cabinet) alone yields an empty server
     * list and reachability map, no runtime status, not loading and no error; later data can be
     * filled in with copy().
     */
    data class Authorized(
        val cabinet: CabinetInfo,
        val availableServers: List<AvailableVpnServerResponse> = emptyList(),
        val runtimeStatus: PeerRuntimeStatusResponse? = null,
        val runtimeStatusLoading: Boolean = false,
        val selectedServerId: String? = null,
        val serverReachability: Map<String, ServerReachabilityUi> = emptyMap(),
        val serversError: String? = null
    ) : AuthState

    /**
     * Only message is required; the other fields default to null, so an error can be built with or
     * without context to show or retry.
     */
    data class Error(
        val message: String,
        val cabinet: CabinetInfo? = null,
        val tariff: TariffUi? = null,
        val provider: String? = null,
        val retryAction: RetryAction? = null
    ) : AuthState

    data class UpdateRequired(
        val update: AppUpdateInfo
    ) : AuthState

    data class Tariffs(
        val cabinet: CabinetInfo,
        val items: List<TariffUi>
    ) : AuthState

    data class LoadingTariffs(
        val cabinet: CabinetInfo
    ) : AuthState

    data class LoadingPayments(
        val cabinet: CabinetInfo
    ) : AuthState

    data class CreatingPayment(
        val cabinet: CabinetInfo,
        val tariff: TariffUi,
        val provider: String
    ) : AuthState

    /**
     * checkError defaults to null, so a newly built state carries no check failure.
     */
    data class PaymentCreated(
        val cabinet: CabinetInfo,
        val tariff: TariffUi,
        val payment: PaymentResponse,
        val checkError: String? = null
    ) : AuthState

    data class InvoiceCreated(
        val cabinet: CabinetInfo,
        val tariff: TariffUi,
        val amount: Int,
        val currency: String,
        val payload: String,
        val title: String?
    ) : AuthState

    data class PurchasePreview(
        val cabinet: CabinetInfo,
        val tariff: TariffUi
    ) : AuthState

    data class PurchaseMessage(
        val cabinet: CabinetInfo,
        val tariff: TariffUi,
        val message: String
    ) : AuthState

    data class Payments(
        val cabinet: CabinetInfo,
        val items: List<PaymentResponse>,
        val checkError: String? = null
    ) : AuthState

    /**
     * selectedServerId defaults to null, so this state can be built from a cabinet alone.
     */
    data class LoadingVpn(
        val cabinet: CabinetInfo,
        val selectedServerId: String? = null
    ) : AuthState
}
