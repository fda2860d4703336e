/*
 * Checks that a required update reported by the stub backend blocks the app at start, and that the
 * download button starts a VIEW of the APK URL. The backend's version reply is set in init, during
 * construction, before the compose rule launches MainActivity. assertViewStarted reads
 * Robolectric's record of started activities, and nextStartedActivity consumes one entry per call.
 */
package com.dorvanix.vpnapp

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.dorvanix.vpnapp.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's next started activity is a VIEW of a URI starting with uriPrefix (Robolectric records them). */
fun assertViewStarted(uriPrefix: String) {
    val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent?.action)
    // Only the first uriPrefix.length characters are compared, so text after the prefix still
    // matches; a null intent already fails the action check above.
    assertEquals(uriPrefix, intent?.dataString?.take(uriPrefix.length))
}

@RunWith(RobolectricTestRunner::class)
class UpdateRequiredTest {

    init {
        // Configured on the shared stub before the rule's activity asks for the app version.
        StubBackend.start().setAppVersion(
            latestVersionCode = 9,
            latestVersionName = "2.2.0",
            minSupportedVersionCode = 1,
            required = true,
            apkUrl = "http://127.0.0.1/app.apk",
            message = null,
        )
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun requiredUpdateBlocksStartAndItsButtonOpensTheApk() {
        compose.waitForText("Нужно обновление")
        compose.clickText("Скачать обновление")
        assertViewStarted("http://127.0.0.1/app.apk")
    }
}
