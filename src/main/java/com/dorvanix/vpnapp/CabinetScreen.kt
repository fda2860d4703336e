/*
 * Renders the signed-in account screen from a CabinetInfo snapshot and flags supplied by the
 * caller. It keeps no state of its own and reports every tap through the lambda parameters. Inside
 * one DarkScreenColumn it stacks the account line with offline and error notes, a subscription
 * card, a VPN profile card with the main connect button, an optional runtime status card, a server
 * picker and navigation buttons. The main button's action and enabled state come from hasConfig,
 * the connection state and the busy flags. The picker matches selectedServerId and the
 * serverReachability map by server id.
 */
package com.dorvanix.vpnapp

import android.text.format.Formatter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.api.dto.AvailableVpnServerResponse
import com.dorvanix.vpnapp.api.dto.PeerRuntimeStatusResponse
import com.dorvanix.vpnapp.auth.CabinetInfo
import com.dorvanix.vpnapp.ui.ServerReachabilityUi

/**
 * Each call draws only from its arguments, so the caller changes what is shown by passing a new
 * cabinet, new state flags or a new reachability map. A null selectedServerId stands for the
 * automatic entry in the server picker.
 */
@Composable
fun CabinetScreen(
    cabinet: CabinetInfo,
    isVpnLoading: Boolean = false,
    isDeviceAbiSupported: Boolean,
    vpnConnectionStatus: String,
    vpnConnectionState: VpnConnectionUiState,
    isVpnOperationRunning: Boolean,
    onGetVpn: () -> Unit,
    onBuySubscription: () -> Unit,
    onRefreshCabinet: () -> Unit,
    onLogout: () -> Unit,
    onConnectWireGuard: () -> Unit,
    onDisconnectWireGuard: () -> Unit,
    onRegenerateVpn: () -> Unit,
    onOpenPayments: () -> Unit,
    availableServers: List<AvailableVpnServerResponse>,
    selectedServerId: String?,
    serverReachability: Map<String, ServerReachabilityUi>,
    runtimeStatus: PeerRuntimeStatusResponse?,
    runtimeStatusLoading: Boolean,
    onSelectServer: (String?) -> Unit,
    onCheckServersReachability: () -> Unit,
    onDesktopApp: () -> Unit,
) {
    // Needed only by Formatter.formatShortFileSize in the runtime traffic line.
    val context = LocalContext.current
    val muted = Color(0xFFB7BDE0)
    val vpn = cabinet.vpn
    // vpn?.config yields null when vpn is null, and isNullOrBlank treats that null as blank. A
    // missing profile, an empty config and "   " therefore all count as having no config.
    val hasConfig = !vpn?.config.isNullOrBlank()
    // Only CONNECTED counts. CONNECTING, WAITING_PERMISSION, DISCONNECTING and the error states
    // all leave the main button on its connect action.
    val isConnected = vpnConnectionState == VpnConnectionUiState.CONNECTED

    DarkScreenColumn(title = stringResource(R.string.app_name)) {
        Text(text = cabinet.user.email ?: "—", color = muted)
        if (cabinet.isOfflineMode) {
            Text(text = stringResource(R.string.cabinet_offline_mode), color = muted)
        }
        cabinet.error?.let {
            Text(text = it, color = Color(0xFFFF8A8A))
        }

        DarkCard {
            val subscription = cabinet.subscription
            Text(
                text = stringResource(R.string.subscription_card_title),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            // Status is compared exactly, so "ACTIVE" shows the active text. "active" or a null
            // subscription shows the inactive text, unlike planType below, which is uppercased
            // first.
            Text(
                text = stringResource(
                    if (subscription?.status == "ACTIVE") {
                        R.string.subscription_active
                    } else {
                        R.string.subscription_inactive
                    },
                ),
                color = muted,
            )
            // planType is uppercased, so "yearly" maps to the yearly string. Any other value, such
            // as "WEEKLY", gets plan_unknown, and a null planType drops the line.
            subscription?.planType?.let {
                Text(
                    text = stringResource(
                        when (it.uppercase()) {
                            "MONTHLY" -> R.string.plan_monthly
                            "YEARLY" -> R.string.plan_yearly
                            "TRIAL" -> R.string.plan_trial
                            else -> R.string.plan_unknown
                        },
                    ),
                    color = muted,
                )
            }
            // expiresAt is inserted into the format string as given. When there is no date,
            // including when there is no subscription, the no-date text is shown instead.
            Text(
                text = subscription?.expiresAt?.let {
                    stringResource(R.string.subscription_until, it)
                } ?: stringResource(R.string.subscription_no_date),
                color = muted,
            )
        }

        DarkCard {
            Text(
                text = stringResource(R.string.vpn_profile_title),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            // Only this notice depends on hasConfig. The server, location, IP, ping and load lines
            // below still appear for any non-null field, even when the config is blank.
            if (!hasConfig) {
                Text(text = stringResource(R.string.vpn_profile_not_created), color = muted)
            }
            vpn?.serverName?.let {
                Text(text = stringResource(R.string.vpn_profile_server, it), color = muted)
            }
            vpn?.countryCode?.let {
                Text(text = stringResource(R.string.vpn_profile_location, it), color = muted)
            }
            vpn?.assignedIp?.let {
                Text(text = stringResource(R.string.vpn_profile_internal_ip, it), color = muted)
            }
            vpn?.externalIp?.let {
                Text(text = stringResource(R.string.vpn_profile_external_ip, it), color = muted)
            }
            // pingMs goes through toLong() before formatting, so the resource receives a
            // whole-number argument.
            vpn?.pingMs?.let {
                Text(
                    text = stringResource(R.string.vpn_profile_ping, it.toLong()),
                    color = muted,
                )
            }
            vpn?.currentLoad?.let {
                Text(text = stringResource(R.string.vpn_profile_load, it), color = muted)
            }
            Text(
                text = vpnConnectionStatus,
                modifier = Modifier.padding(top = 8.dp),
                color = Color.White,
            )
            // Actions are checked in order. With no config the button requests a VPN, even if the
            // state says connected. When connected it disconnects, and in every other state it
            // connects. It is disabled while an operation runs, while the VPN is loading, or when
            // the device ABI is unsupported, so an unsupported device cannot request a profile
            // here either.
            Button(
                onClick = when {
                    !hasConfig -> onGetVpn
                    isConnected -> onDisconnectWireGuard
                    else -> onConnectWireGuard
                },
                modifier = ButtonModifier,
                enabled = !isVpnOperationRunning && !isVpnLoading && isDeviceAbiSupported,
                shape = ButtonShape,
            ) {
                // WAITING_PERMISSION is passed as connecting, so the label treats the permission
                // prompt as part of connecting.
                MainVpnCardButtonLabel(
                    isConnecting = vpnConnectionState == VpnConnectionUiState.CONNECTING ||
                        vpnConnectionState == VpnConnectionUiState.WAITING_PERMISSION,
                    isDisconnecting = vpnConnectionState == VpnConnectionUiState.DISCONNECTING,
                    hasConfig = hasConfig,
                    isConnected = isConnected,
                )
            }
            // Regenerate has no enabled condition. Its label receives the loading flag and whether
            // the chosen server differs from the profile's server.
            OutlinedButton(
                onClick = onRegenerateVpn,
                modifier = ButtonModifier,
                shape = ButtonShape,
            ) {
                // Pending is decided by name. Selecting id "b", named "Berlin", while the
                // profile's serverName is "Paris" gives true. The automatic entry (null id) never
                // counts as pending. A selected id missing from availableServers compares null
                // with serverName, so it is true unless the profile also has no server name.
                CabinetButtonLabel(
                    isLoadingVpn = isVpnLoading,
                    isServerChangePending = selectedServerId != null &&
                        availableServers.firstOrNull { it.id == selectedServerId }?.name !=
                        vpn?.serverName,
                )
            }
        }

        // The card appears while loading or once a status exists. Loading is checked first, so an
        // existing status is hidden during a refresh.
        if (runtimeStatusLoading || runtimeStatus != null) {
            DarkCard {
                if (runtimeStatusLoading) {
                    Text(text = stringResource(R.string.runtime_checking_title), color = muted)
                } else if (runtimeStatus != null) {
                    runtimeStatus.latestHandshakeAgoSeconds?.let {
                        Text(
                            text = stringResource(R.string.runtime_handshake_ago, it),
                            color = muted,
                        )
                    }
                    // Traffic needs both counters. formatShortFileSize turns each byte count into
                    // a short localized size string, and both strings then go into one format
                    // string.
                    if (runtimeStatus.rxBytes != null && runtimeStatus.txBytes != null) {
                        Text(
                            text = stringResource(
                                R.string.runtime_traffic_format,
                                Formatter.formatShortFileSize(context, runtimeStatus.rxBytes),
                                Formatter.formatShortFileSize(context, runtimeStatus.txBytes),
                            ),
                            color = muted,
                        )
                    }
                    runtimeStatus.userMessage?.takeIf { it.isNotBlank() }?.let {
                        Text(text = it, color = muted)
                    }
                }
            }
        }

        // The picker iterates a list with null prepended, so there is always one row more than
        // availableServers. The null row is the automatic choice and has no country and no
        // reachability.
        DarkCard {
            Text(
                text = stringResource(R.string.server_selection_title),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            (listOf<AvailableVpnServerResponse?>(null) + availableServers).forEach { server ->
                val reachability = server?.let { serverReachability[it.id] }
                // listOfNotNull drops missing parts before joining with " · ". A server with
                // country "DE" and a 35 ms ping reads "DE · " followed by the ping string. A
                // server with neither gives an empty string, and the automatic row always gets
                // empty details.
                val details = listOfNotNull(
                    server?.country,
                    when {
                        // Branch order matters: a check in progress hides any earlier result, and
                        // available wins over a recorded error. A result with available null and
                        // no error falls through to the waiting text.
                        reachability == null -> null
                        reachability.isChecking ->
                            stringResource(R.string.server_reachability_checking)
                        reachability.available == true && reachability.pingMs != null ->
                            stringResource(
                                R.string.server_reachability_ping,
                                reachability.pingMs,
                            )
                        reachability.available == true ->
                            stringResource(R.string.server_reachability_available)
                        // The error is appended in parentheses, so the error "timeout" gives the
                        // failed text followed by " (timeout)". With no error, nothing is added.
                        reachability.available == false || reachability.error != null ->
                            stringResource(R.string.server_reachability_failed_but_may_work) +
                                (reachability.error?.let { " ($it)" } ?: "")
                        else -> stringResource(R.string.server_reachability_waiting)
                    },
                ).joinToString(" · ")
                val name = if (server == null) {
                    stringResource(R.string.server_auto)
                } else {
                    server.name ?: stringResource(R.string.server_selection_default_name)
                }
                // One label lambda feeds both button styles, so selected and unselected rows show
                // identical content and only the button style differs.
                val label: @Composable () -> Unit = {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(text = name, fontWeight = FontWeight.Bold)
                        if (details.isNotEmpty()) {
                            Text(text = details, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                // The null row matches a null selectedServerId, so the automatic entry is
                // highlighted when nothing is chosen. An id not present in availableServers
                // highlights no row. Tapping the selected row sends its id again.
                if (server?.id == selectedServerId) {
                    Button(
                        onClick = { onSelectServer(server?.id) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = ButtonShape,
                    ) { label() }
                } else {
                    OutlinedButton(
                        onClick = { onSelectServer(server?.id) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = ButtonShape,
                    ) { label() }
                }
            }
            // Only triggers the check. Results appear only once the caller passes them back in
            // serverReachability.
            TextButton(
                onClick = onCheckServersReachability,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = stringResource(R.string.server_selection_check))
            }
        }

        Button(onClick = onBuySubscription, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.no_subscription_buy_button))
        }
        OutlinedButton(onClick = onOpenPayments, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.button_my_payments))
        }
        OutlinedButton(onClick = onRefreshCabinet, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.button_refresh))
        }
        OutlinedButton(onClick = onDesktopApp, modifier = ButtonModifier, shape = ButtonShape) {
            Text(text = stringResource(R.string.button_scan_desktop_qr))
        }
        TextButton(onClick = onLogout) {
            Text(text = stringResource(R.string.logout), color = muted)
        }
    }
}
