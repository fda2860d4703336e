package com.dorvanix.vpnapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.dorvanix.vpnapp.stub.StubBackend

// Shared by the app tests. Each test class runs in its own JVM (pom.xml), with the backend
// stand-in started in the class's init and a fresh account per test.

/** Registers a fresh account, with an active subscription unless planType is null. */
fun newAccount(planType: String? = "MONTHLY"): String {
    val id = "t-${System.nanoTime()}"
    StubBackend.addAccount(id = id, email = "$id@dratazo.test", planType = planType)
    return id
}

/** The Telegram launch link that opens MainActivity with a fresh one-time token of the account. */
fun launchLink(accountId: String): Intent {
    val token = "tok-${System.nanoTime()}"
    StubBackend.addLaunchToken(token, accountId)
    return viewIntent("dratazo://auth/telegram?token=$token")
}

fun viewIntent(uri: String): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000) =
    waitUntilAtLeastOneExists(hasText(text, substring = true), timeoutMs)

fun ComposeTestRule.clickText(text: String) {
    onNodeWithText(text).performScrollTo().performClick()
}
