/*
 * Shows a required-update notice with a fixed description, the server's optional message and
 * latest version name, and a download button that passes the APK URL to the caller.
 */
package com.dorvanix.vpnapp

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dorvanix.vpnapp.auth.AppUpdateInfo

@Composable
fun UpdateRequiredScreen(
    update: AppUpdateInfo,
    onDownloadUrlClick: (String) -> Unit,
) {
    DarkScreenColumn(title = stringResource(R.string.update_required_title)) {
        Text(
            text = stringResource(R.string.update_required_description),
            color = Color(0xFFB7BDE0),
        )
        // Null and blank values are both skipped, so an empty message adds no line.
        update.message?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = Color(0xFFB7BDE0))
        }
        update.latestVersionName?.takeIf { it.isNotBlank() }?.let {
            Text(text = "Версия $it", color = Color(0xFFB7BDE0))
        }
        // The value is copied to a local so the null check below smart-casts it to a non-null
        // String for the click lambda; with no URL, no button is shown.
        val apkUrl = update.apkUrl
        if (!apkUrl.isNullOrBlank()) {
            Button(
                onClick = { onDownloadUrlClick(apkUrl) },
                modifier = ButtonModifier,
                shape = ButtonShape,
            ) {
                Text(text = stringResource(R.string.update_required_button))
            }
        }
    }
}
