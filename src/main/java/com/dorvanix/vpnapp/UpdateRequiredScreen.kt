package com.dorvanix.vpnapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvanix.vpnapp.auth.AppUpdateInfo

@Composable
fun UpdateRequiredScreen(
    update: AppUpdateInfo,
    onDownloadUrlClick: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101218))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.update_required_title),
            modifier = Modifier.padding(top = 48.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = stringResource(R.string.update_required_description),
            color = Color(0xFFB7BDE0),
        )
        update.message?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = Color(0xFFB7BDE0))
        }
        update.latestVersionName?.takeIf { it.isNotBlank() }?.let {
            Text(text = "Версия $it", color = Color(0xFFB7BDE0))
        }
        val apkUrl = update.apkUrl
        if (!apkUrl.isNullOrBlank()) {
            Button(
                onClick = { onDownloadUrlClick(apkUrl) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(18.dp),
            ) {
                Text(text = stringResource(R.string.update_required_button))
            }
        }
    }
}
