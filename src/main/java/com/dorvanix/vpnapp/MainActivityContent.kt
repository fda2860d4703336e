/*
 * Builds the activity's whole Compose UI from the auth view model's state, showing exactly one
 * screen for each AuthState variant. Each screen's callbacks lead back either to the view model,
 * which emits a new state and so switches the screen on recomposition, or to activity methods that
 * drive the VPN tunnel, logout and external links. A locally remembered flag can put the Telegram
 * proxy help screen over whatever the state would show. Only while the state is Authorized do two
 * launched effects run beside the cabinet screen: one retries reconnecting after a server change,
 * the other polls the runtime status.
 */
package com.dorvanix.vpnapp

import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.dorvanix.vpnapp.auth.AuthState
import com.dorvanix.vpnapp.ui.TelegramProxyHelpScreen

/**
 * Keeps no state of its own; everything it shows is read from the activity and its authViewModel
 * each time Content composes.
 */
internal class MainActivityContent(
    private val activity: MainActivity,
) {
    /**
     * Content must be composed from the activity's Compose content; it reads activity fields
     * directly, so the activity has to be fully set up before then.
     */
    @Composable
    fun Content() {
        // collectAsState without an initial value needs a StateFlow, so the screen starts from the
        // flow's current value, and each new emission recomposes this function.
        val state by activity.authViewModel.state.collectAsState()
        // Held with remember, not rememberSaveable, so the help screen closes again when the
        // activity is recreated. It is also not reset when the auth state changes underneath.
        val telegramHelpShown = remember { mutableStateOf(false) }

        // The help flag is checked before any auth state. While it is set, state changes still
        // arrive but stay hidden; pressing back clears the flag and shows whichever state is
        // current at that moment.
        if (telegramHelpShown.value) {
            TelegramProxyHelpScreen(
                onBack = { telegramHelpShown.value = false },
            )
        } else when (val current = state) {
            // Variants without data, such as Loading, are matched by equality, and variants
            // carrying data with `is`, so `current` is smart-cast and their fields can be read.
            AuthState.Loading -> {
                CenterTextWithLoader(stringResource(R.string.loading_cabinet))
            }
            is AuthState.CreatingPayment -> {
                // The raw provider value goes through prettifyPaymentProvider before it fills the
                // placeholder in the loading string.
                CenterTextWithLoader(
                    stringResource(
                        R.string.loading_creating_payment,
                        prettifyPaymentProvider(current.provider),
                    ),
                )
            }
            is AuthState.UpdateRequired -> UpdateRequiredScreen(
                update = current.update,
                onDownloadUrlClick = { url ->
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                    )
                },
            )
            is AuthState.NeedTelegramOpen -> NeedTelegramOpenScreen(
                onOpenTelegram = { activity.openDrataZoBot() },
                onSubmitPairingCode = { code ->
                    activity.authViewModel.loginByPairingCode(code)
                },
                onHelp = { telegramHelpShown.value = true },
                onLogout = { activity.authViewModel.logout() },
            )
            // These two loader labels are literal strings, not resources. The pairing-code error
            // that follows sets canRetry and hasCabinet to false and gives no-op retry and back
            // handlers, so logout is its only action.
            AuthState.AuthorizingByCode -> CenterTextWithLoader("Входим по коду…")
            AuthState.DesktopPairingConfirming -> CenterTextWithLoader("Подтверждаем вход на ПК…")
            is AuthState.PairingCodeError -> ErrorScreen(
                message = current.message,
                canRetry = false,
                hasCabinet = false,
                onRetry = {},
                onBackToCabinet = {},
                onLogout = { activity.authViewModel.logout() },
            )
            is AuthState.DesktopPairingDone -> DesktopPairingDoneScreen(
                message = current.message,
                onContinue = { activity.authViewModel.processLaunchToken(null) },
            )
            is AuthState.Authorized -> {
                // This effect restarts whenever any of its four keys differs at recomposition, for
                // example after a server change sets the reconnect flag or after a new config
                // arrives. The old coroutine is cancelled and reconnectAfterServerChange is called
                // again with the latest Authorized state.
                LaunchedEffect(
                    activity.shouldReconnectAfterServerChange,
                    current.cabinet.vpn?.config,
                    activity.vpnConnectionState,
                    activity.isVpnOperationRunning,
                ) {
                    // The whole Authorized state is passed in, so the activity can read the config
                    // and the selected server from the same snapshot.
                    activity.reconnectAfterServerChange(current)
                }

                // This effect is keyed only on connection state and config. Toggling
                // isVpnOperationRunning or the reconnect flag restarts the effect above but
                // not this one.
                LaunchedEffect(activity.vpnConnectionState, current.cabinet.vpn?.config) {
                    // Runs in the effect's coroutine, so leaving the Authorized branch, for
                    // example by moving to LoadingVpn, cancels the polling.
                    pollRuntimeStatus(activity = activity, state = current)
                }

                // onGetVpn and onRegenerateVpn both call regenerateVpn with the current
                // selectedServerId and differ only in their log text. Picking a server goes
                // through the activity rather than the view model, because changing location may
                // also mean reconnecting the tunnel.
                CabinetScreen(
                    cabinet = current.cabinet,
                    isDeviceAbiSupported = !activity.isUnsupportedWireGuardAbi(),
                    vpnConnectionStatus = localizedVpnConnectionStatus(
                        activity.vpnConnectionState,
                    ),
                    vpnConnectionState = activity.vpnConnectionState,
                    isVpnOperationRunning = activity.isVpnOperationRunning,
                    onGetVpn = {
                        Log.e(
                            "DRATAZO_TUNNEL_ACCESS",
                            "onGetVpn clicked. selectedServerId=${current.selectedServerId}",
                        )
                        activity.authViewModel.regenerateVpn(current.selectedServerId)
                    },
                    onBuySubscription = {
                        activity.authViewModel.loadTariffs()
                    },
                    onRefreshCabinet = {
                        activity.authViewModel.refreshCabinet()
                    },
                    onLogout = {
                        activity.logoutAndDisconnectVpn()
                    },
                    onConnectWireGuard = {
                        val config = current.cabinet.vpn?.config
                        if (!config.isNullOrBlank()) {
                            // The config holds the tunnel's private key, so only its size is logged
                            Log.d("VPN_CONFIG", "config length=${config.length}")
                            // Only reached when the config is non-null and not blank; if the
                            // cabinet has no config, pressing connect does nothing.
                            activity.connectWireGuard(config)
                        }
                    },
                    onDisconnectWireGuard = {
                        activity.disconnectWireGuard()
                    },
                    onRegenerateVpn = {
                        Log.e(
                            "DRATAZO_TUNNEL_ACCESS",
                            "onRegenerateVpn clicked. selectedServerId=${current.selectedServerId}",
                        )
                        activity.authViewModel.regenerateVpn(current.selectedServerId)
                    },
                    onOpenPayments = {
                        activity.authViewModel.loadPayments()
                    },
                    availableServers = current.availableServers,
                    selectedServerId = current.selectedServerId,
                    serverReachability = current.serverReachability,
                    runtimeStatus = current.runtimeStatus,
                    runtimeStatusLoading = current.runtimeStatusLoading,
                    onSelectServer = { serverId ->
                        activity.switchLocationAndReconnect(
                            serverId = serverId,
                            currentSelectedServerId = current.selectedServerId,
                        )
                    },
                    onCheckServersReachability = {
                        Log.d("DRATAZO_REACHABILITY", "Manual server reachability check clicked")
                        activity.authViewModel.checkServersReachability()
                    },
                    onDesktopApp = { activity.scanDesktopPairingQr() },
                )
            }
            is AuthState.LoadingVpn -> {
                // Uses the same cabinet screen, but with isVpnLoading set, empty server data, a
                // null runtime status and no-op handlers for getting a VPN, connecting, buying and
                // picking a server. Refresh, logout, disconnect, regenerate and payments still
                // work; regenerate here is called without a server id.
                CabinetScreen(
                    cabinet = current.cabinet,
                    isVpnLoading = true,
                    isDeviceAbiSupported = !activity.isUnsupportedWireGuardAbi(),
                    vpnConnectionStatus = localizedVpnConnectionStatus(
                        activity.vpnConnectionState,
                    ),
                    vpnConnectionState = activity.vpnConnectionState,
                    isVpnOperationRunning = activity.isVpnOperationRunning,
                    onGetVpn = {},
                    onBuySubscription = {},
                    onRefreshCabinet = {
                        activity.authViewModel.refreshCabinet()
                    },
                    onLogout = {
                        activity.logoutAndDisconnectVpn()
                    },
                    onConnectWireGuard = {},
                    onDisconnectWireGuard = {
                        activity.disconnectWireGuard()
                    },
                    onRegenerateVpn = {
                        activity.authViewModel.regenerateVpn()
                    },
                    onOpenPayments = {
                        activity.authViewModel.loadPayments()
                    },
                    availableServers = emptyList(),
                    selectedServerId = current.selectedServerId,
                    serverReachability = emptyMap(),
                    runtimeStatus = null,
                    runtimeStatusLoading = true,
                    onSelectServer = {},
                    onCheckServersReachability = {},
                    onDesktopApp = {},
                )
            }
            is AuthState.PurchasePreview -> {
                // isLoading is always passed as true here. Telegram Stars goes through
                // confirmTariffSelection, while the other three methods pass a fixed provider
                // string to createPayment.
                PurchasePreviewScreen(
                    tariff = current.tariff,
                    isLoading = true,
                    onBack = {
                        activity.authViewModel.backToTariffs()
                    },
                    onPayTelegramStars = {
                        activity.authViewModel.confirmTariffSelection()
                    },
                    onPayTon = {
                        activity.authViewModel.createPayment("TON")
                    },
                    onPayUsdt = {
                        activity.authViewModel.createPayment("USDT")
                    },
                    onPayCard = {
                        activity.authViewModel.createPayment("YOOKASSA")
                    },
                )
            }
            is AuthState.Error -> {
                // Retry is offered only when the error has a retryAction, and returning to the
                // cabinet only when the error still carries a cabinet. Logout also disconnects the
                // VPN through the activity.
                ErrorScreen(
                    message = current.message,
                    canRetry = current.retryAction != null,
                    hasCabinet = current.cabinet != null,
                    onRetry = {
                        activity.authViewModel.retryLastAction()
                    },
                    onBackToCabinet = {
                        activity.authViewModel.backToCabinet()
                    },
                    onLogout = {
                        activity.logoutAndDisconnectVpn()
                    },
                )
            }
            is AuthState.PurchaseMessage -> {
                // Lets the user leave a purchase message either back to the tariff list or to the
                // cabinet.
                PurchaseMessageScreen(
                    message = current.message,
                    onBackToTariffs = {
                        activity.authViewModel.backToTariffs()
                    },
                    onBackToCabinet = {
                        activity.authViewModel.backToCabinet()
                    },
                )
            }
            is AuthState.LoadingTariffs -> {
                // Tariffs and payments show their loading text from resources while the view model
                // fetches them.
                CenterTextWithLoader(stringResource(R.string.loading_tariffs))
            }
            is AuthState.LoadingPayments -> {
                CenterTextWithLoader(stringResource(R.string.loading_payments))
            }
            is AuthState.Payments -> {
                // Checking payments keeps this screen open, and any failure comes back as
                // checkError in the next Payments state.
                PaymentsScreen(
                    payments = current.items,
                    checkError = current.checkError,

                    onBackToCabinet = {
                        activity.authViewModel.backToCabinet()
                    },
                    onCheckPayment = {
                        activity.authViewModel.checkPaymentsAndStayOnScreen()
                    }
                )
            }
            is AuthState.PaymentCreated -> {
                // The payment link opens through ACTION_VIEW, as the update download link does.
                // Instructions are shown again by reselecting the same tariff id through
                // selectTariff.
                PaymentCreatedScreen(
                    tariff = current.tariff,
                    payment = current.payment,
                    checkError = current.checkError,
                    onBackToTariffs = {
                        activity.authViewModel.backToTariffs()
                    },
                    onBackToCabinet = {
                        activity.authViewModel.backToCabinet()
                    },
                    onCheckPayment = {
                        activity.authViewModel.checkCurrentPaymentAndStayOnScreen()
                    },
                    onOpenPaymentUrl = { paymentUrl ->
                        activity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)),
                        )
                    },
                    onShowInstructions = {
                        activity.authViewModel.selectTariff(current.tariff.id)
                    },
                )
            }
        is AuthState.Tariffs -> {
            // Choosing a tariff passes its id to selectTariff; the view model then moves to the
            // next purchase state, such as PurchasePreview.
            TariffsScreen(
                tariffs = current.items,
                onBackToCabinet = {
                    activity.authViewModel.backToCabinet()
                },
                onSelectTariff = { tariffId ->
                    activity.authViewModel.selectTariff(tariffId)
                },
            )
        }
        is AuthState.InvoiceCreated -> {
            // The amount is passed on as it is under the name amountKopecks. Back from an invoice
            // uses its own backFromInvoiceToTariffs instead of backToTariffs, and onOpenTelegram
            // goes through the activity to open the Telegram app.
            InvoiceCreatedScreen(
                tariff      = current.tariff,
                amountKopecks = current.amount,
                currency    = current.currency,
                payload     = current.payload,
                title       = current.title,
                onBackToTariffs = {
                    activity.authViewModel.backFromInvoiceToTariffs()
                },
                onOpenTelegram = {
                    activity.openTelegramApp()
                },
                onBackToCabinet = {
                    activity.authViewModel.backToCabinet()
                },
            )
        }
    }
    }
}
