/*
 * Keeps the app's login, cabinet, VPN access and purchase screens in one AuthState flow, plus
 * separate flows for a search for Telegram proxies. Each public action reads _state.value and
 * returns early unless it is in an expected variant. It then launches a coroutine in
 * viewModelScope, writes an intermediate loading state, calls AuthRepository and writes a result
 * or an Error state. Most screen states carry the cabinet, so back navigation can rebuild
 * Authorized without a request. Exceptions become user text through userFriendlyErrorMessage. Some
 * Error states carry a RetryAction, which retryLastAction uses to rebuild the needed state and run
 * the action again.
 */
package com.dorvanix.vpnapp.auth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvanix.vpnapp.api.dto.AvailableVpnServerResponse
import com.dorvanix.vpnapp.network.ServerReachabilityChecker
import com.dorvanix.vpnapp.telegramproxy.TelegramProxy
import com.dorvanix.vpnapp.telegramproxy.TelegramProxyCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Every network and session operation goes through authRepository; this class only sequences the
 * calls and maps results onto states.
 */
class AuthViewModel(
    internal val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Starts as Loading until processLaunchToken decides where to go. Every write replaces the
     * whole state, so the latest write wins when coroutines overlap.
     */
    internal val _state = MutableStateFlow<AuthState>(AuthState.Loading)
    val state: StateFlow<AuthState> = _state
    /**
     * Each ViewModel has its own collector; the search for proxies is independent of the AuthState
     * flow.
     */
    private val telegramProxyCollector = TelegramProxyCollector()

    /**
     * Replaced as a whole on each successful collection, never appended to; it stays empty until
     * the first search finishes.
     */
    private val _telegramProxies =
        MutableStateFlow<List<TelegramProxy>>(emptyList())

    val telegramProxies: StateFlow<List<TelegramProxy>> =
        _telegramProxies

        internal val reachabilityChecker = ServerReachabilityChecker()
/**
 * True only while a loadTelegramProxies coroutine is running; the finally block resets it even
 * when the search throws.
 */
private val _telegramProxyLoading =
    MutableStateFlow(false)

val telegramProxyLoading:
        StateFlow<Boolean> = _telegramProxyLoading

/**
 * Null means no error to show; it is cleared at the start of every search.
 */
private val _telegramProxyError =
    MutableStateFlow<String?>(null)

val telegramProxyError:
        StateFlow<String?> = _telegramProxyError

/**
 * Asks the collector for at most 5 working proxies. An empty result is not an exception, so it is
 * stored as an empty list and also sets a message that suggests logging in by code.
 */
fun loadTelegramProxies() {
    viewModelScope.launch {
        _telegramProxyLoading.value = true
        _telegramProxyError.value = null

        try {
            val proxies =
                telegramProxyCollector.collectWorkingProxies(
                    limit = 5
                )

            _telegramProxies.value = proxies

            // Both outcomes write the list first, so an empty search clears proxies found by an
            // earlier search.
            if (proxies.isEmpty()) {
                _telegramProxyError.value =
                    "Сейчас не удалось найти доступные Telegram-прокси. Попробуйте позже или войдите по коду."
            }
        } catch (e: Exception) {
            // On an exception only the error is written, so the list keeps whatever the previous
            // search found.
            _telegramProxyError.value =
                "Не удалось проверить Telegram-прокси: ${e.message ?: "неизвестная ошибка"}"
        } finally {
            _telegramProxyLoading.value = false
        }
    }
}

/**
 * Does nothing unless the state is Authorized with at least one server. It is called right after
 * each write of a fresh Authorized state in tryLoadCabinet and loginByPairingCode.
 */
fun checkServersReachability() {
    Log.d(
        "DRATAZO_REACHABILITY",
        "checkServersReachability started"
    )

    // A snapshot taken before launching, so the check works on the servers and state known at call
    // time, even if the state changes afterwards.
    val current = _state.value

    if (current !is AuthState.Authorized) {
        return
    }

    val servers =
        current.availableServers

    Log.d(
        "DRATAZO_REACHABILITY",
        "servers count=${servers.size}"
    )

    // With no servers there is nothing to check, and no coroutine is launched.
    if (servers.isEmpty()) {
        return
    }

    // Passes the snapshot as both the server list and the current state to the suspend overload of
    // the same name.
    viewModelScope.launch {
        checkServersReachability(
            servers = servers,
            currentState = current
        )
    }
}

    /**
     * Decides the first screen in a fixed order: required update, launch token, stored session,
     * cabinet. For example, a null token with no session leads to NeedTelegramOpen, and a token
     * "abc" with no required update leads to exchangeTelegramToken.
     */
    fun processLaunchToken(token: String?) {
        viewModelScope.launch {
            // Any exception from the update check becomes null, so a failing check never blocks
            // login.
            val updateInfo = try {
                authRepository.checkAppUpdate()
            } catch (_: Exception) {
                null
            }
            // The comparison with true is needed because updateInfo is nullable. Null and false
            // both fall through to login.
            if (updateInfo?.required == true) {
                _state.value = AuthState.UpdateRequired(updateInfo)
                return@launch
            }
            // A blank token counts as absent, so a token of spaces goes on to the session check.
            if (!token.isNullOrBlank()) {
                exchangeTelegramToken(token)
                return@launch
            }

            if (!authRepository.hasSession()) {
                _state.value = AuthState.NeedTelegramOpen
                return@launch
            }

            tryLoadCabinet()
        }
    }

    /**
     * Both branches end in DesktopPairingDone and differ only in the message, so the pairing
     * screen never moves to the Error state.
     */
    fun confirmDesktopPairing(pairingToken: String) {
        viewModelScope.launch {
            _state.value = AuthState.DesktopPairingConfirming

            try {
                authRepository.confirmDesktopPairing(pairingToken)

                _state.value = AuthState.DesktopPairingDone(
                    message = "Вход на ПК подтвержден. На компьютере откроется личный кабинет."
                )
            } catch (e: Exception) {
                _state.value = AuthState.DesktopPairingDone(
                    message = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось подтвердить вход на ПК"
                    )
                )
            }
        }
    }

    /**
     * Handles a pairing code typed by the user. A malformed code fails before any request; a
     * rejected code becomes PairingCodeError.
     */
    fun loginByPairingCode(code: String) {
        viewModelScope.launch {
            // Dashes and spaces are removed before the check, so "12-34 56" becomes "123456", the
            // four to six digits that the code card accepts. trim then removes any other
            // surrounding whitespace.
            val cleanCode = code
                .replace("-", "")
                .replace(" ", "")
                .trim()

            // This is validated locally before any request. A malformed code shows Error, not
            // PairingCodeError.
            if (!cleanCode.matches(Regex("\\d{4,6}"))) {
                _state.value = AuthState.Error(
                    message = "Код подключения состоит из 4–6 цифр"
                )
                return@launch
            }

            // Set only after validation passes, so a malformed code never shows the authorizing
            // spinner.
            _state.value = AuthState.AuthorizingByCode

            try {
                // The repository saves the tokens itself and returns the cabinet it loaded.
                val cabinet = authRepository.loginByPairingCode(cleanCode)

                // loadAvailableServersSafe swallows its own failures, so a failed server list
                // still yields Authorized with no servers. Any error left in the cabinet is
                // cleared.
                _state.value = AuthState.Authorized(
                    cabinet = cabinet.copy(error = null),
                    availableServers = loadAvailableServersSafe()
                )
                // Runs after Authorized is written, because checkServersReachability reads
                // _state.value and returns unless it is Authorized.
                checkServersReachability()
            } catch (e: Exception) {
                // Only failures of the login request land here. They use a separate state from the
                // Error used for malformed codes, so the code screen can show the message itself.
                _state.value = AuthState.PairingCodeError(
                    message = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось войти по коду. Проверьте код."
                    )
                )
            }
        }
    }

    /**
     * Exchanges the launch token, saves the result, then loads the cabinet. tryLoadCabinet catches
     * its own failures, so this catch only sees errors from the exchange or from saveAuth; a
     * failing save also skips the cabinet load.
     */
    private suspend fun exchangeTelegramToken(
        token: String
    ) {
        _state.value = AuthState.Loading

        try {
            val auth = authRepository.exchangeTelegramToken(token)
            authRepository.saveAuth(auth)
            tryLoadCabinet()
        } catch (error: Exception) {
            val message = error.message.orEmpty()
            val userMessage = when {
                // Checked before the generic mapping so a "401" anywhere in the message gets the
                // expired-link text rather than the session-expired text from
                // userFriendlyErrorMessage.
                message.contains("401") -> {
                    "Ссылка входа устарела или уже была использована. Откройте приложение заново из Telegram-бота."
                }

                else -> {
                    userFriendlyErrorMessage(
                        throwable = error,
                        fallbackMessage = "Не удалось выполнить вход через Telegram"
                    )
                }
            }

            _state.value = AuthState.Error(
                message = userMessage
            )
        }
    }

    /**
     * Turns any exception into an empty list, so callers cannot tell a failed request from a real
     * lack of servers.
     */
    internal suspend fun loadAvailableServersSafe(): List<AvailableVpnServerResponse> {
        return try {
            authRepository.getAvailableServers()
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * The cabinet is required and its failure ends in Error; the server list is optional and may
     * be empty. Fields not passed to Authorized keep AuthState.Authorized's defaults, such as the
     * selected server.
     */
    private suspend fun tryLoadCabinet() {
        _state.value = AuthState.Loading

        try {
            val cabinet = authRepository.loadCabinet()
            val servers = loadAvailableServersSafe()

            _state.value = AuthState.Authorized(
                cabinet = cabinet.copy(error = null),
                availableServers = servers
            )

            // Runs after the write for the same reason as in loginByPairingCode: the check reads
            // the Authorized state.
            checkServersReachability()
        } catch (error: Exception) {
            _state.value = AuthState.Error(
                message = userFriendlyErrorMessage(
                    error,
                    "Не удалось загрузить кабинет"
                )
            )
        }
    }

    /**
     * Only changes the selection, with no request; null clears it. In any other state the call is
     * ignored.
     */
    fun selectServer(serverId: String?) {
        val current = _state.value

        if (current !is AuthState.Authorized) {
            return
        }

        _state.value = current.copy(
            selectedServerId = serverId
        )
    }

    /**
     * Shows LoadingVpn, then rebuilds from the snapshot current rather than the latest state.
     * Anything written to _state while the request ran is replaced.
     */
    fun getVpn() {
        viewModelScope.launch {
            val current = _state.value
            if (current !is AuthState.Authorized) return@launch
            val selectedServerId = current.selectedServerId
            _state.value = AuthState.LoadingVpn(current.cabinet, selectedServerId)
            try {
                val vpn = authRepository.createPeerAndLoadConfig(selectedServerId)
                // copy keeps the snapshot's server list and selection and stores the new VPN
                // config in the cabinet.
                _state.value = current.copy(
                    cabinet = current.cabinet.copy(vpn = vpn, error = null)
                )
                // Called after Authorized is back, because refreshRuntimeStatus returns unless the
                // state is Authorized.
                refreshRuntimeStatus(showLoading = true)
            } catch (e: Exception) {
                val rawMessage = e.message ?: "Не удалось получить доступ"

                // Failures stay on the cabinet screen as cabinet.error instead of the Error state.
                // A message such as "400 подписка не найдена" takes the first branch, "400 Bad
                // Request" the second, and "timeout" is shown unchanged.
                val message = when {
                    rawMessage.contains("400") && rawMessage.contains("подпис") ->
                        "У вас нет активной подписки"
                    rawMessage.contains("400") ->
                        "Не удалось получить доступ"
                    else -> rawMessage
                }

                _state.value = current.copy(
                    cabinet = current.cabinet.copy(
                        error = message
                    )
                )
            }
        }
    }

    /**
     * An explicit serverId takes priority over the stored selection. It becomes the selection in
     * both the success and the failure state, so the chosen server stays selected even if
     * regeneration fails.
     */
    fun regenerateVpn(serverId: String? = null) {
        viewModelScope.launch {
            val current = _state.value
            if (current !is AuthState.Authorized) return@launch
            val selectedServerId = serverId ?: current.selectedServerId

            _state.value = AuthState.LoadingVpn(current.cabinet, selectedServerId)

            try {
                println(selectedServerId)
                val vpn = authRepository.regeneratePeerAndLoadConfig(selectedServerId)
                _state.value = current.copy(
                    cabinet = current.cabinet.copy(vpn = vpn, error = null),
                    selectedServerId = selectedServerId
                )
                refreshRuntimeStatus(showLoading = true)
                refreshRuntimeStatus()
            } catch (e: Exception) {
                _state.value = current.copy(
                    cabinet = current.cabinet.copy(
                        error = userFriendlyErrorMessage(
                            throwable = e,
                            fallbackMessage = "Не удалось обновить доступ"
                        )
                    ),
                    selectedServerId = selectedServerId
                )
            }
        }
    }

    /**
     * Only starts from Authorized. The Error state keeps the cabinet and LOAD_TARIFFS, so both
     * backToCabinet and retryLastAction work from it.
     */
    fun loadTariffs() {
        viewModelScope.launch {
            val current = _state.value
            if (current !is AuthState.Authorized) return@launch
            _state.value = AuthState.LoadingTariffs(current.cabinet)
            try {
                val tariffs = authRepository.loadTariffs()
                _state.value = AuthState.Tariffs(current.cabinet, tariffs)
            } catch (e: Exception) {
                _state.value = AuthState.Error(
                    message = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось загрузить тарифы"
                    ),
                    cabinet = current.cabinet,
                    retryAction = RetryAction.LOAD_TARIFFS
                )
            }
        }
    }

    /**
     * Accepts Payments as well as Authorized, so the payments screen can reload itself. Its Error
     * state has no retryAction, so retryLastAction does nothing there, but backToCabinet still
     * works through the kept cabinet.
     */
    fun loadPayments() {
        viewModelScope.launch {
            val current = _state.value

            val cabinet = when (current) {
                is AuthState.Authorized -> current.cabinet
                is AuthState.Payments -> current.cabinet
                else -> return@launch
            }

            _state.value = AuthState.LoadingPayments(cabinet)

            try {
                val payments = authRepository.getMyPayments()

                _state.value = AuthState.Payments(
                    cabinet = cabinet,
                    items = payments,
                    checkError = null
                )
            } catch (e: Exception) {
                _state.value = AuthState.Error(
                    message = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось загрузить платежи"
                    ),
                    cabinet = cabinet
                )
            }
        }
    }

    /**
     * Every screen that carries a cabinet returns to Authorized through restoreAuthorizedState.
     * None of these variants is Authorized, so the rebuilt state has an empty server list and no
     * selection. Other states, including an Error without a cabinet, stay as they are.
     */
    fun backToCabinet() {
        val current = _state.value

        if (current is AuthState.LoadingTariffs) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.Tariffs) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.PurchasePreview) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.InvoiceCreated) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.PaymentCreated) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.CreatingPayment) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.Payments) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.LoadingPayments) {
            restoreAuthorizedState(current.cabinet)
            return
        }

        if (current is AuthState.Error && current.cabinet != null) {
            restoreAuthorizedState(current.cabinet)
            return
        }
    }

    /**
     * LoadingTariffs is written before launching, so the screen switches at once. A failure here
     * produces an Error with only a message, without cabinet or retry action.
     */
    fun backToTariffs() {
        val current = _state.value

        val cabinet = when (current) {
            is AuthState.PurchasePreview -> current.cabinet
            is AuthState.InvoiceCreated -> current.cabinet
            is AuthState.PurchaseMessage -> current.cabinet
            is AuthState.PaymentCreated -> current.cabinet
            is AuthState.CreatingPayment -> current.cabinet
            else -> return
        }

        _state.value = AuthState.LoadingTariffs(cabinet)

        viewModelScope.launch {
            try {
                val tariffs = authRepository.loadTariffs()
                _state.value = AuthState.Tariffs(cabinet, tariffs)
            } catch (e: Exception) {
                _state.value = AuthState.Error(
                    message = e.message ?: "Не удалось загрузить тарифы"
                )
            }
        }
    }

    /**
     * A narrower gate than refreshCabinetIfPossible: only the cabinet screen and the VPN loading
     * screen trigger the refresh.
     */
    fun refreshCabinetIfAuthorized() {
        val current = _state.value

        if (current !is AuthState.Authorized && current !is AuthState.LoadingVpn) {
            return
        }

        refreshCabinet()
    }

    // Здесь не ломаем весь кабинет, если не получилось обновить этот блок.
    /**
     * Runtime status не критичен для работы кабинета, поэтому ошибка тихая.
     * Крутилку включаем только при showLoading.
     */
    fun refreshRuntimeStatus(showLoading: Boolean = true) {
        // The early check avoids launching for other screens. Inside the coroutine every write
        // reads the state again and checks Authorized, so a result that arrives after navigation
        // is dropped.
        val current = _state.value

        if (current !is AuthState.Authorized) {
            return
        }

        viewModelScope.launch {
            if (showLoading) {
                // Re-read after launch because the state may have changed between the call and the
                // coroutine start.
                val loading = _state.value
                if (loading is AuthState.Authorized) {
                    _state.value = loading.copy(runtimeStatusLoading = true)
                }
            }

            // runCatching catches every exception here, so a failing status request never changes
            // the screen; it only stops the spinner and logs.
            runCatching {
                authRepository.getPeerRuntimeStatus()
            }.onSuccess { status ->
                val latest = _state.value
                // Copies the latest state, not the one seen at launch, so changes made while the
                // request ran, such as a new selection, survive.
                if (latest is AuthState.Authorized) {
                    _state.value = latest.copy(
                        runtimeStatus = status,
                        runtimeStatusLoading = false,
                    )
                }
            }.onFailure { error ->
                val latest = _state.value
                // On failure only the spinner flag is reset; the previously shown runtimeStatus
                // stays.
                if (latest is AuthState.Authorized) {
                    _state.value = latest.copy(runtimeStatusLoading = false)
                }
                Log.w("DRATAZO_RUNTIME_STATUS", "Failed to load peer runtime status", error)
            }
        }
    }

    /**
     * Captures a fallback cabinet, servers and selection, shows Loading, and reloads. A success or
     * a failure both end in Authorized, so the refresh also leaves tariff and payment screens.
     * Starting from Tariffs with a failing request, the result is the old cabinet with no servers
     * and no selection.
     */
    fun refreshCabinetIfPossible() {
        val current = _state.value

        val cabinet = when (current) {
            is AuthState.Authorized -> current.cabinet
            is AuthState.LoadingVpn -> current.cabinet
            is AuthState.InvoiceCreated -> current.cabinet
            is AuthState.Tariffs -> current.cabinet
            is AuthState.LoadingTariffs -> current.cabinet
            is AuthState.PurchasePreview -> current.cabinet
            is AuthState.PaymentCreated -> current.cabinet
            is AuthState.CreatingPayment -> current.cabinet
            is AuthState.Payments -> current.cabinet
            is AuthState.LoadingPayments -> current.cabinet
            else -> return
        }
        // Only Authorized holds a server list, so refreshing from any other screen starts from an
        // empty list.
        val availableServers =
            if (current is AuthState.Authorized) current.availableServers else emptyList()
        // LoadingVpn also carries the selection, so a refresh during VPN loading keeps the chosen
        // server.
        val selectedServerId = when (current) {
            is AuthState.Authorized -> current.selectedServerId
            is AuthState.LoadingVpn -> current.selectedServerId
            else -> null
        }

        viewModelScope.launch {
            try {
                // Written inside try only for convenience; this assignment does not throw.
                _state.value = AuthState.Loading

                val freshCabinet = authRepository.loadCabinet()

                val freshServers = loadAvailableServersSafe()

                // Keep the previously known servers when the fresh list is empty
                val finalServers =
                    if (freshServers.isNotEmpty()) {
                        freshServers
                    } else {
                        availableServers
                    }

                // The captured selection is reused as it is, without checking it against
                // finalServers.
                _state.value = AuthState.Authorized(
                    cabinet = freshCabinet.copy(
                        error = null
                    ),
                    availableServers = finalServers,
                    selectedServerId = selectedServerId
                )

                // The default showLoading of true shows the status spinner on the refreshed
                // cabinet.
                refreshRuntimeStatus()
            } catch (_: Exception) {
                // The fallback reuses the captured values, so a failed refresh looks like
                // returning to the cabinet with the data shown before.
                _state.value = AuthState.Authorized(
                    cabinet = cabinet,
                    availableServers = availableServers,
                    selectedServerId = selectedServerId
                )
            }
        }
    }

    /**
     * NeedTelegramOpen is written only after authRepository.logout() returns; an exception there
     * is not caught in this coroutine.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            _state.value = AuthState.NeedTelegramOpen
        }
    }

    /**
     * From Tariffs, opens the purchase preview for the tariff with a matching id; an unknown id is
     * ignored. From PaymentCreated with a different id, the call falls through and returns at the
     * Tariffs check.
     */
    fun selectTariff(tariffId: String) {
        val current = _state.value

        // From the payment screen, choosing again leads back into that tariff's purchase.
        if (current is AuthState.PaymentCreated && current.tariff.id == tariffId) {
            _state.value = AuthState.PurchasePreview(cabinet = current.cabinet, tariff = current.tariff)
            return
        }

        // After the special case, only the tariff list can start a new selection.
        if (current !is AuthState.Tariffs) return

        val selectedTariff = current.items.firstOrNull { it.id == tariffId } ?: return

        _state.value = AuthState.PurchasePreview(
            cabinet = current.cabinet,
            tariff = selectedTariff
        )
    }

    /**
     * Creates a Telegram Stars invoice for the previewed tariff without a loading state in
     * between. The Error state keeps cabinet, tariff and CREATE_STARS_INVOICE so retryLastAction
     * can rebuild the preview.
     */
    fun confirmTariffSelection() {
        val current = _state.value

        if (current !is AuthState.PurchasePreview) return

        viewModelScope.launch {
            try {
                val invoice = authRepository.createTelegramStarsInvoice(
                    tariffId = current.tariff.id
                )

                // Missing invoice fields get defaults: amount 0, currency "XTR", payload an empty
                // string, while title passes through as it is.
                _state.value = AuthState.InvoiceCreated(
                    cabinet = current.cabinet,
                    tariff = current.tariff,
                    amount = invoice.amount ?: 0,
                    currency = invoice.currency ?: "XTR",
                    payload = invoice.payload.orEmpty(),
                    title = invoice.title
                )
            } catch (e: Exception) {
                _state.value = AuthState.Error(
                    message = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось создать счёт на оплату"
                    ),
                    cabinet = current.cabinet,
                    tariff = current.tariff,
                    retryAction = RetryAction.CREATE_STARS_INVOICE
                )
            }
        }
    }

    /**
     * Only from InvoiceCreated. Unlike backToTariffs, its Error state keeps the cabinet, so
     * backToCabinet can still leave the error.
     */
    fun backFromInvoiceToTariffs() {
        val current = _state.value

        if (current !is AuthState.InvoiceCreated) return

        _state.value = AuthState.LoadingTariffs(current.cabinet)

        viewModelScope.launch {
            try {
                val tariffs = authRepository.loadTariffs()
                _state.value = AuthState.Tariffs(
                    cabinet = current.cabinet,
                    items = tariffs
                )
            } catch (e: Exception) {
                _state.value = AuthState.Error(
                    message = e.message ?: "Не удалось загрузить тарифы",
                    cabinet = current.cabinet
                )
            }
        }
    }

    /**
     * CreatingPayment is written inside the coroutine, so it shows only once the coroutine runs.
     * The Error state keeps the provider so a retry uses the same one.
     */
    fun createPayment(provider: String) {
        val current = _state.value

        if (current !is AuthState.PurchasePreview) return

        viewModelScope.launch {
            _state.value = AuthState.CreatingPayment(
                cabinet = current.cabinet,
                tariff = current.tariff,
                provider = provider
            )

            try {
                val payment = authRepository.createPayment(
                    tariffId = current.tariff.id,
                    provider = provider
                )

                _state.value = AuthState.PaymentCreated(
                    cabinet = current.cabinet,
                    tariff = current.tariff,
                    payment = payment,
                    checkError = null
                )
            } catch (e: Exception) {
                _state.value = AuthState.Error(
                    message = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось создать платёж"
                    ),
                    cabinet = current.cabinet,
                    tariff = current.tariff,
                    provider = provider,
                    retryAction = RetryAction.CREATE_PAYMENT
                )
            }
        }
    }


    /**
     * Waits for checkMyPayments but ignores its result, then reloads the cabinet. Authorized is
     * built from the cabinet alone, so the servers and selection take their defaults. If either
     * call fails, the captured cabinet is shown instead.
     */
    fun checkPaymentAndRefreshCabinet() {
        val current = _state.value

        val cabinet = when (current) {
            is AuthState.PaymentCreated -> current.cabinet
            is AuthState.InvoiceCreated -> current.cabinet
            is AuthState.PurchaseMessage -> current.cabinet
            is AuthState.PurchasePreview -> current.cabinet
            is AuthState.Authorized -> current.cabinet
            else -> return
        }

        viewModelScope.launch {
            _state.value = AuthState.Loading

            try {
                authRepository.checkMyPayments()

                val freshCabinet = authRepository.loadCabinet()

                _state.value = AuthState.Authorized(
                    cabinet = freshCabinet.copy(
                        error = null
                    )
                )
            } catch (_: Exception) {
                _state.value = AuthState.Authorized(
                    cabinet = cabinet
                )
            }
        }
    }

    /**
     * Stays on the payment screen unless the checked payment is paid. No loading state is written,
     * so the screen stays as it is while the request runs.
     */
    fun checkCurrentPaymentAndStayOnScreen() {
        val current = _state.value

        if (current !is AuthState.PaymentCreated) return

        viewModelScope.launch {
            try {
                val payments = authRepository.checkMyPayments()

                // A payment matches by id or by external id. If none matches, the payment already
                // on screen is checked again with its old status.
                val checkedPayment = payments.firstOrNull {
                    it.id == current.payment.id ||
                        it.externalPaymentId == current.payment.externalPaymentId
                } ?: current.payment

                // Normalized so "paid" and "Paid" both count; a null status becomes an empty
                // string and keeps the screen.
                val status = checkedPayment.status.orEmpty().uppercase()

                if (status == "PAID") {
                    val freshCabinet = authRepository.loadCabinet()

                    _state.value = AuthState.Authorized(
                        cabinet = freshCabinet.copy(
                            error = null
                        )
                    )
                } else {
                    _state.value = AuthState.PaymentCreated(
                        cabinet = current.cabinet,
                        tariff = current.tariff,
                        payment = checkedPayment,
                        checkError = null
                    )
                }
            } catch (e: Exception) {
                // copy keeps the payment and tariff and only attaches the error text to the
                // current screen.
                _state.value = current.copy(
                    checkError = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось проверить оплату"
                    )
                )
            }
        }
    }

    /**
     * Replaces the list with the result of the check and clears any earlier check error; a failure
     * keeps the old list and sets checkError.
     */
    fun checkPaymentsAndStayOnScreen() {
        val current = _state.value

        if (current !is AuthState.Payments) return

        viewModelScope.launch {
            try {
                val payments = authRepository.checkMyPayments()

                _state.value = AuthState.Payments(
                    cabinet = current.cabinet,
                    items = payments,
                    checkError = null
                )
            } catch (e: Exception) {
                _state.value = current.copy(
                    checkError = userFriendlyErrorMessage(
                        throwable = e,
                        fallbackMessage = "Не удалось проверить платежи"
                    )
                )
            }
        }
    }

/**
 * The first matching branch wins, so the order decides the text. Codes are matched as plain
 * substrings anywhere in the message: "timeout after 5000 ms" contains "500" and gets the
 * server-error text, not the timeout text.
 */
internal fun userFriendlyErrorMessage(
    throwable: Throwable,
    fallbackMessage: String
): String {
    val message = throwable.message.orEmpty()

    return when {
        message.contains("Лимит устройств исчерпан", ignoreCase = true) ||
            message.contains("Превышен лимит устройств", ignoreCase = true) ||
            message.contains("лимит устройств", ignoreCase = true) ||
            message.contains("device limit", ignoreCase = true) ||
            message.contains("max devices", ignoreCase = true) -> {
            "🚫 Лимит устройств исчерпан.\n\n" +
                "На вашем тарифе уже добавлено максимальное количество устройств.\n\n" +
                "Чтобы добавить это устройство, удалите одно из активных устройств или выберите тариф с большим лимитом."
        }

        // Comes before the subscription branches, so "400 SUBSCRIPTION_NOT_FOUND" gets this
        // generic text and not the subscription-not-found text.
        message.contains("400") -> {
            "Не удалось выполнить действие.\n\n" +
                "Проверьте, что у вас есть активная подписка и не превышен лимит устройств."
        }

        message.contains("401") -> {
            "Сессия приложения истекла.\n\n" +
                "Войдите заново через Telegram или используйте код подключения."
        }

        message.contains("403") -> {
            "Действие сейчас недоступно для этой сессии.\n\n" +
                "Ваша подписка при этом может оставаться активной. Обновите кабинет и попробуйте снова.\n\n" +
                "Если ошибка повторяется — выйдите из приложения и войдите заново через Telegram или код подключения."
        }

        message.contains("Подписка не найдена", ignoreCase = true) ||
            message.contains("SUBSCRIPTION_NOT_FOUND", ignoreCase = true) -> {
            "Активная подписка не найдена.\n\n" +
                "Выберите тариф или обратитесь в поддержку, если подписка уже была оплачена."
        }

        message.contains("Подписка истекла", ignoreCase = true) ||
            message.contains("SUBSCRIPTION_EXPIRED", ignoreCase = true) -> {
            "Срок подписки истёк.\n\n" +
                "Продлите подписку, чтобы продолжить пользоваться DrataZo."
        }

        message.contains("404") -> {
            "Запрошенные данные не найдены."
        }

        message.contains("409") -> {
            "Такое действие уже выполнено или конфликтует с текущим состоянием."
        }

        message.contains("422") -> {
            "Backend не смог обработать запрос. Проверьте данные и попробуйте снова."
        }

        // Branches from here on prepend fallbackMessage, so the caller's action name stays visible
        // in the text.
        message.contains("500") -> {
            "$fallbackMessage. На сервере произошла ошибка, попробуйте позже."
        }

        message.contains("502") ||
            message.contains("503") ||
            message.contains("504") -> {
            "$fallbackMessage. Сервер временно недоступен, попробуйте позже."
        }

        message.contains("timeout", ignoreCase = true) ||
            message.contains("timed out", ignoreCase = true) ||
            message.contains("SocketTimeout", ignoreCase = true) -> {
            "$fallbackMessage. Сервер долго не отвечает, попробуйте позже."
        }

        message.contains("Unable to resolve host", ignoreCase = true) ||
            message.contains("Failed to connect", ignoreCase = true) ||
            message.contains("Connection refused", ignoreCase = true) -> {
            "$fallbackMessage. Проверьте интернет-соединение."
        }

        // Short raw messages up to 120 characters are shown unchanged; an empty or longer message
        // falls back to fallbackMessage.
        message.isNotBlank() && message.length <= 120 -> {
            message
        }

        else -> fallbackMessage
    }
}

/**
 * Checks for the same phrases as the first branch of userFriendlyErrorMessage and returns only
 * whether one is present.
 */
private fun isDeviceLimitError(throwable: Throwable): Boolean {
    val message = throwable.message.orEmpty()

    return message.contains("Лимит устройств исчерпан", ignoreCase = true) ||
        message.contains("Превышен лимит устройств", ignoreCase = true) ||
        message.contains("лимит устройств", ignoreCase = true) ||
        message.contains("device limit", ignoreCase = true) ||
        message.contains("max devices", ignoreCase = true)
}

    /**
     * Delegates to refreshCabinetIfPossible, so it has the same state gate and the same fallbacks.
     */
    fun refreshCabinet() {
        refreshCabinetIfPossible()
    }

    /**
     * Keeps the server list only when the state is already Authorized, and the selection only for
     * Authorized or LoadingVpn; otherwise the rebuilt state has no servers and no selection.
     */
    private fun restoreAuthorizedState(cabinet: CabinetInfo) {
        val current = _state.value
        val availableServers =
            if (current is AuthState.Authorized) current.availableServers else emptyList()
        val selectedServerId = when (current) {
            is AuthState.Authorized -> current.selectedServerId
            is AuthState.LoadingVpn -> current.selectedServerId
            else -> null
        }
        _state.value = AuthState.Authorized(
            cabinet = cabinet,
            availableServers = availableServers,
            selectedServerId = selectedServerId
        )
    }

    /**
     * Each action starts by checking _state.value, so the retry first writes the state the action
     * needs, then calls it. If a needed field is missing, the call returns and the Error stays on
     * screen.
     */
    fun retryLastAction() {
        val current = _state.value
        if (current !is AuthState.Error) return

        when (current.retryAction) {
            RetryAction.LOAD_TARIFFS -> {
                val cabinet = current.cabinet ?: return
                // Rebuilt with only the cabinet, so servers and selection take their defaults
                // before loadTariffs runs.
                _state.value = AuthState.Authorized(
                    cabinet = cabinet
                )
                loadTariffs()
            }

            RetryAction.CREATE_STARS_INVOICE -> {
                val cabinet = current.cabinet ?: return
                val tariff = current.tariff ?: return
                _state.value = AuthState.PurchasePreview(cabinet = cabinet, tariff = tariff)
                confirmTariffSelection()
            }

            RetryAction.CREATE_PAYMENT -> {
                val cabinet = current.cabinet ?: return
                val tariff = current.tariff ?: return
                // A payment retry needs all three saved values. With a null provider the Error
                // stays.
                val provider = current.provider ?: return
                _state.value = AuthState.PurchasePreview(cabinet = cabinet, tariff = tariff)
                createPayment(provider)
            }

            // Errors without a retry action, such as a failed payment list, ignore the retry.
            null -> Unit
        }
    }
}
