/*
 * Hosts the app's single Compose screen and owns the VPN connection UI state that the content
 * reads and drives through this activity's public methods. Incoming links and scanned QR codes are
 * sorted into desktop-pairing tokens or launch tokens and handed to the auth ViewModel. A connect
 * request passes guard checks, then either waits for the system VPN permission dialog or goes
 * straight to a coroutine that runs the WireGuard manager on the IO dispatcher. The busy flag
 * `isVpnOperationRunning` is set before and cleared after each connect, disconnect and permission
 * round trip, so a second operation is refused while one is in flight.
 */
package com.dorvanix.vpnapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.dorvanix.vpnapp.auth.AuthRepository
import com.dorvanix.vpnapp.auth.AuthStore
import com.dorvanix.vpnapp.auth.AuthViewModel
import com.dorvanix.vpnapp.auth.AuthViewModelFactory
import com.dorvanix.vpnapp.ui.theme.VpnAppTheme
import com.dorvanix.vpnapp.vpn.WireGuardVpnManager
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    /**
     * The lambda runs on first access in each activity instance and builds a fresh store and
     * repository. The factory is only asked to create a ViewModel when none is held for this
     * activity, so after a rotation the earlier ViewModel and its repository are kept.
     */
    val authViewModel: AuthViewModel by viewModels {
        val authStore = AuthStore(applicationContext)
        val repository = AuthRepository(authStore)
        AuthViewModelFactory(repository)
    }

    /**
     * Starts as null and is filled by the `wireGuardManager` getter on the first connect. The
     * disconnect paths read this field directly, so they do nothing to the tunnel if no connect
     * was ever attempted.
     */
    internal var wireGuardVpnManager: WireGuardVpnManager? = null

    /**
     * Must be registered in onCreate, before the activity reaches STARTED, as the Activity Result
     * API requires.
     */
    private lateinit var vpnPermissionLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the config across the system permission dialog. It is a plain field that is not saved
     * in the bundle.
     */
    private var pendingVpnConfig: String? = null

    /**
     * Compose state, so any UI that reads it recomposes on each change. Every path below moves it
     * through CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED or one of the error and
     * unsupported values.
     */
    var vpnConnectionState by mutableStateOf(VpnConnectionUiState.DISCONNECTED)
    /**
     * Busy flag shared by connect, disconnect, location switch and the permission callback. It is
     * also checked in onResume before refreshing.
     */
    var isVpnOperationRunning by mutableStateOf(false)

    /**
     * Written only at the end of a location switch. It is true only when the tunnel was CONNECTED
     * before the switch began.
     */
    var shouldReconnectAfterServerChange by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        Log.d(
            "DRATAZO_BOOT",
            "APP STARTED versionCode=${BuildConfig.VERSION_CODE} versionName=${BuildConfig.VERSION_NAME}"
        )

        vpnPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val config = pendingVpnConfig
                pendingVpnConfig = null

                // Denial undoes what connectWireGuard set before launching: WAITING_PERMISSION and
                // the busy flag.
                if (result.resultCode != Activity.RESULT_OK) {
                    vpnConnectionState = VpnConnectionUiState.DISCONNECTED
                    isVpnOperationRunning = false

                    Toast.makeText(
                        this,
                        getString(R.string.toast_permission_denied),
                        Toast.LENGTH_SHORT
                    ).show()

                    return@registerForActivityResult
                }

                if (config.isNullOrBlank()) {
                    vpnConnectionState = VpnConnectionUiState.DISCONNECTED
                    isVpnOperationRunning = false
                    return@registerForActivityResult
                }

                // Same ABI rule as in connectWireGuard, applied again before the tunnel is
                // started.
                if (isUnsupportedWireGuardAbi()) {
                    vpnConnectionState = VpnConnectionUiState.UNSUPPORTED
                    isVpnOperationRunning = false

                    Toast.makeText(
                        this,
                        getString(R.string.toast_wireguard_unavailable_emulator),
                        Toast.LENGTH_LONG
                    ).show()

                    return@registerForActivityResult
                }

                // The busy flag is still true from connectWireGuard, and the finally block below
                // is what clears it.
                lifecycleScope.launch {
                    try {
                        vpnConnectionState = VpnConnectionUiState.CONNECTING

                        withContext(Dispatchers.IO) {
                            wireGuardManager.connect(config)
                        }

                        vpnConnectionState = VpnConnectionUiState.CONNECTED
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        vpnConnectionState = VpnConnectionUiState.CONNECT_ERROR
                        Log.e("VPN_APP", "WireGuard connect failed", e)

                        Toast.makeText(
                            this@MainActivity,
                            getString(
                                R.string.toast_connect_failed,
                                e.message.orEmpty()
                            ),
                            Toast.LENGTH_LONG
                        ).show()
                    } finally {
                        isVpnOperationRunning = false
                    }
                }
            }

        // The launch intent is handled before the UI is set, so a token from a cold-start link
        // reaches the ViewModel first.
        handleIncomingIntent(intent)

        setContent {
            VpnAppTheme {
                MainActivityContent(this).Content()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this link rather than the one the activity
        // was first started with.
        setIntent(intent)
        handleIncomingIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // The cabinet is refreshed on every resume except while an operation is in flight or a
        // connect is under way.
        if (!isVpnOperationRunning && vpnConnectionState != VpnConnectionUiState.CONNECTING) {
            authViewModel.refreshCabinetIfPossible()
        }
    }

    override fun onDestroy() {
        // The tunnel is torn down only on a real finish. A rotation also destroys the activity but
        // has isChangingConfigurations set, so the VPN stays up.
        if (isFinishing && !isChangingConfigurations) {
            Log.d("DRATAZO_APP", "MainActivity finishing, disconnect VPN")
            wireGuardVpnManager?.disconnectOnAppClose()
            vpnConnectionState = VpnConnectionUiState.DISCONNECTED
            isVpnOperationRunning = false
        }

        super.onDestroy()
    }

    private fun handleIncomingIntent(intent: Intent?) {
        // A desktop-pairing link wins. Only when there is none does the intent's other token, or
        // null, go to processLaunchToken.
        val desktopToken = extractDesktopPairingToken(intent)

        if (!desktopToken.isNullOrBlank()) {
            Log.d(
                "DRATAZO_DESKTOP_PAIRING",
                "Desktop pairing token received prefix=${desktopToken.take(8)}"
            )

            // A link can come from any page or app, so the user confirms the sign-in first.
            AlertDialog.Builder(this)
                .setMessage("Подтвердить вход в приложение на ПК?")
                .setPositiveButton("Подтвердить") { _, _ ->
                    authViewModel.confirmDesktopPairing(desktopToken)
                }
                .setNegativeButton("Отмена") { _, _ ->
                    authViewModel.processLaunchToken(null)
                }
                .setCancelable(false)
                .show()
            return
        }

        val telegramToken = extractTelegramToken(intent)
        authViewModel.processLaunchToken(telegramToken)
    }

    private fun extractDesktopPairingToken(intent: Intent?): String? {
        val data = intent?.data ?: return null

        if (data.scheme != "dratazo" || data.host != "pair-desktop") {
            return null
        }

        val token = data.getQueryParameter("token")

        Log.d(
            "DRATAZO_DESKTOP_PAIRING",
            "desktopTokenFound=${!token.isNullOrBlank()}, tokenPrefix=${token?.take(8)}"
        )

        return token
    }

    private fun extractDesktopPairingTokenFromText(text: String?): String? {
        // The same scheme and host rule is applied to scanned text. Parsing is wrapped in
        // runCatching, so null or unparsable text gives null instead of throwing.
        val uri = runCatching { Uri.parse(text) }.getOrNull() ?: return null

        if (uri.scheme != "dratazo" || uri.host != "pair-desktop") {
            return null
        }

        return uri.getQueryParameter("token")
    }

    private fun extractTelegramToken(intent: Intent?): String? {
        val data = intent?.data ?: return null

        // Pairing links are excluded, so one link never yields both kinds of token.
        if (data.scheme == "dratazo" && data.host == "pair-desktop") {
            return null
        }

        val tokenFromQuery = data.getQueryParameter("token")

        val tokenFromPath = data.lastPathSegment
            ?.takeUnless { segment -> segment == "telegram" }

        // The query parameter wins over the path. For example, `…/login/abc123` yields "abc123",
        // `…/telegram` yields null, and `…/telegram?token=x` yields "x".
        val token = tokenFromQuery ?: tokenFromPath

        Log.d(
            "DRATAZO_DEEPLINK",
            "telegramTokenFound=${!token.isNullOrBlank()}, tokenPrefix=${token?.take(8)}"
        )

        return token
    }

    fun logoutAndDisconnectVpn() {
        // Logout sits in finally, so the user is signed out even if the disconnect throws.
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    wireGuardVpnManager?.disconnect()
                }

                vpnConnectionState = VpnConnectionUiState.DISCONNECTED
            } catch (e: Exception) {
                Log.e("VPN_APP", "Failed to disconnect VPN before logout", e)
            } finally {
                isVpnOperationRunning = false
                authViewModel.logout()
            }
        }
    }

    fun openTelegramApp() {
        val telegramPackages = listOf(
            "org.telegram.messenger",
            "org.thunderdog.challegram"
        )

        // Installed clients are tried in list order, and the first one with a launch intent is
        // opened. If none is installed, the public web address is opened instead.
        for (packageName in telegramPackages) {
            val intent = packageManager.getLaunchIntentForPackage(packageName)

            if (intent != null) {
                startActivity(intent)
                return
            }
        }

        val fallbackIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://t.me/")
        )

        startActivity(fallbackIntent)
    }

    fun switchLocationAndReconnect(
        serverId: String?,
        currentSelectedServerId: String?
    ) {
        Log.d(
            "DRATAZO_LOCATION_SWITCH",
            "switch requested. newServerId=$serverId, currentSelectedServerId=$currentSelectedServerId, vpnConnectionStatus=$vpnConnectionState, isVpnOperationRunning=$isVpnOperationRunning"
        )

        // Two nulls also count as the same selection, so nothing happens.
        if (serverId == currentSelectedServerId) {
            Log.d(
                "DRATAZO_LOCATION_SWITCH",
                "switch skipped: selected same serverId=$serverId"
            )
            return
        }

        // Switching is refused while another VPN operation holds the busy flag.
        if (isVpnOperationRunning) {
            Log.w(
                "DRATAZO_LOCATION_SWITCH",
                "switch blocked: vpn operation is running"
            )

            Toast.makeText(
                this,
                getString(R.string.toast_operation_running),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        lifecycleScope.launch {
            // The state is sampled once, when the coroutine starts. Only a CONNECTED tunnel is
            // torn down and later flagged for reconnect.
            val wasConnected = vpnConnectionState == VpnConnectionUiState.CONNECTED

            if (wasConnected) {
                // This suspends until the disconnect finishes, so the server is changed only after
                // the old tunnel is down.
                disconnectWireGuardSilently()
            }

            authViewModel.selectServer(serverId)
            // The new location's config is fetched before the reconnect effect sees the flag.
            if (wasConnected) {
                authViewModel.regenerateVpn(serverId)
            }
            // Set last, after selection and config regeneration. When the tunnel was not connected
            // it is reset to false.
            shouldReconnectAfterServerChange = wasConnected
        }
    }

    fun connectWireGuard(configText: String) {
        Log.d("VPN_CONFIG", "config length=${configText.length}")

        // Guards run in a fixed order: busy, already connecting or connected, blank config,
        // unsupported ABI. Only after all of them is permission checked.
        if (isVpnOperationRunning) {
            Toast.makeText(
                this,
                getString(R.string.toast_operation_running),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (vpnConnectionState == VpnConnectionUiState.CONNECTING ||
            vpnConnectionState == VpnConnectionUiState.CONNECTED
        ) {
            Toast.makeText(
                this,
                getString(R.string.toast_already_connecting_or_connected),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (configText.isBlank()) {
            vpnConnectionState = VpnConnectionUiState.CONNECT_ERROR

            Toast.makeText(
                this,
                getString(R.string.toast_access_not_created),
                Toast.LENGTH_LONG
            ).show()

            return
        }

        if (isUnsupportedWireGuardAbi()) {
            vpnConnectionState = VpnConnectionUiState.UNSUPPORTED

            Toast.makeText(
                this,
                getString(R.string.toast_emulator_warning),
                Toast.LENGTH_LONG
            ).show()

            return
        }

        // VpnService.prepare returns null when the user has already granted VPN permission.
        // Otherwise it returns the intent for the consent dialog.
        val vpnPermissionIntent = VpnService.prepare(this)

        if (vpnPermissionIntent != null) {
            vpnConnectionState = VpnConnectionUiState.WAITING_PERMISSION
            // The busy flag is set before the dialog opens. The launcher callback clears it on
            // every path.
            isVpnOperationRunning = true
            pendingVpnConfig = configText
            vpnPermissionLauncher.launch(vpnPermissionIntent)
            return
        }

        lifecycleScope.launch {
            // On this direct path the flag is set inside the coroutine, and the finally block
            // clears it.
            isVpnOperationRunning = true

            try {
                vpnConnectionState = VpnConnectionUiState.CONNECTING

                withContext(Dispatchers.IO) {
                    wireGuardManager.connect(configText)
                }

                vpnConnectionState = VpnConnectionUiState.CONNECTED
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                vpnConnectionState = VpnConnectionUiState.CONNECT_ERROR
                Log.e("VPN_APP", "WireGuard connect failed", e)

                Toast.makeText(
                    this@MainActivity,
                    getString(
                        R.string.toast_connect_failed,
                        e.message.orEmpty()
                    ),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                isVpnOperationRunning = false
            }
        }
    }

    /**
     * Used by location switching. Every exception, including cancellation, is logged and ends in
     * DISCONNECTED, so the switch goes on to select the new server.
     */
    suspend fun disconnectWireGuardSilently() {
        val manager = wireGuardVpnManager

        // With no manager there is no tunnel to stop, so only the state is reset.
        if (manager == null) {
            vpnConnectionState = VpnConnectionUiState.DISCONNECTED
            return
        }

        isVpnOperationRunning = true

        try {
            vpnConnectionState = VpnConnectionUiState.DISCONNECTING

            withContext(Dispatchers.IO) {
                manager.disconnect()
            }

            vpnConnectionState = VpnConnectionUiState.DISCONNECTED
        } catch (e: Exception) {
            vpnConnectionState = VpnConnectionUiState.DISCONNECTED
            Log.e("VPN_APP", "Silent disconnect before location switch failed", e)
        } finally {
            isVpnOperationRunning = false
        }
    }

    /**
     * Unlike the silent variant, a failure here leaves DISCONNECT_ERROR and shows the error
     * message.
     */
    fun disconnectWireGuard() {
        if (isVpnOperationRunning) {
            Toast.makeText(
                this,
                getString(R.string.toast_operation_running),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val manager = wireGuardVpnManager

        if (manager == null) {
            vpnConnectionState = VpnConnectionUiState.DISCONNECTED
            return
        }

        lifecycleScope.launch {
            isVpnOperationRunning = true

            try {
                vpnConnectionState = VpnConnectionUiState.DISCONNECTING

                withContext(Dispatchers.IO) {
                    manager.disconnect()
                }

                vpnConnectionState = VpnConnectionUiState.DISCONNECTED
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                vpnConnectionState = VpnConnectionUiState.DISCONNECT_ERROR
                Log.e("VPN_APP", "WireGuard disconnect failed", e)

                Toast.makeText(
                    this@MainActivity,
                    getString(
                        R.string.toast_disconnect_failed,
                        e.message.orEmpty()
                    ),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                isVpnOperationRunning = false
            }
        }
    }

    val wireGuardManager: WireGuardVpnManager
        get() {
            val existingManager = wireGuardVpnManager

            if (existingManager != null) {
                return existingManager
            }

            val newManager = WireGuardVpnManager(applicationContext)
            wireGuardVpnManager = newManager
            return newManager
        }

    // Any x86 ABI (typically an emulator) is treated as unsupported by the WireGuard backend
    fun isUnsupportedWireGuardAbi(): Boolean {
        // The ABI list is joined and lowercased before the search. For example, ["x86_64"] gives
        // "x86_64", which contains "x86", so the result is true; ["arm64-v8a","armeabi-v7a"] gives
        // false.
        return Build.SUPPORTED_ABIS
            .joinToString(",")
            .lowercase(Locale.ROOT)
            .contains("x86")
    }
    fun openDrataZoBot() {
        // The app-scheme URI is tried first. If starting it throws for any reason, such as no app
        // handling `tg:`, the matching https address is opened instead.
        val telegramAppUri = Uri.parse("tg://resolve?domain=sample_vpn_bot&start=app_login")

        val telegramAppIntent = Intent(Intent.ACTION_VIEW, telegramAppUri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            startActivity(telegramAppIntent)
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://t.me/sample_vpn_bot?start=app_login")
                )
            )
        }
    }
    fun scanDesktopPairingQr() {
        // The scanner reports QR codes only, and auto-zoom is on.
        val scannerOptions = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_QR_CODE
            )
            .enableAutoZoom()
            .build()

        val scanner = GmsBarcodeScanning.getClient(
            this,
            scannerOptions
        )

        scanner
            .startScan()
            .addOnSuccessListener { barcode ->
                val rawValue = barcode.rawValue

                // A scan that returned no text ends with a short toast.
                if (rawValue.isNullOrBlank()) {
                    Toast.makeText(
                        this,
                        getString(R.string.toast_qr_empty),
                        Toast.LENGTH_SHORT
                    ).show()

                    return@addOnSuccessListener
                }

                // Text that is not a pair-desktop link with a token is rejected here.
                val desktopToken = extractDesktopPairingTokenFromText(
                    rawValue
                )

                if (desktopToken.isNullOrBlank()) {
                    Toast.makeText(
                        this,
                        getString(R.string.toast_qr_not_dratazo_desktop),
                        Toast.LENGTH_LONG
                    ).show()

                    return@addOnSuccessListener
                }

                // Unlike the link path, no confirmation dialog is shown here. The toast appears as
                // soon as the token is handed to the ViewModel, not after any result.
                authViewModel.confirmDesktopPairing(
                    pairingToken = desktopToken
                )

                Toast.makeText(
                    this,
                    getString(R.string.toast_desktop_pairing_confirmed),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .addOnCanceledListener {
                // Closing the scanner without a result only shows a toast.
                Toast.makeText(
                    this,
                    getString(R.string.toast_qr_scan_cancelled),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .addOnFailureListener { error ->
                Toast.makeText(
                    this,
                    getString(
                        R.string.toast_qr_scanner_failed,
                        error.message.orEmpty()
                    ),
                    Toast.LENGTH_LONG
                ).show()

                // Scanner failures are both shown to the user and logged with the full exception.
                Log.e(
                    "DRATAZO_DESKTOP_PAIRING",
                    "QR scanner failed",
                    error
                )
            }
    }
}
