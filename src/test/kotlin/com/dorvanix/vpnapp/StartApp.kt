package com.dorvanix.vpnapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dorvanix.vpnapp.stub.StubBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the backend stand-in with stubs/backend/stub-data.json, then
 * MainActivity under Robolectric, its host here. Prints the first screen's texts and saves
 * target/start-login.png; with -Dstart.pairingCode=… it signs in with that code and does the same
 * for the cabinet (target/start-cabinet.png). The normal test run leaves this class out.
 */
@OptIn(ExperimentalTestApi::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StartApp {

    init {
        StubBackend.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitUntilAtLeastOneExists(hasText("Вход через Telegram"), 15_000)
        show("login")

        val code = System.getProperty("start.pairingCode") ?: return
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput(code)
        compose.onNodeWithText("Войти по коду").performScrollTo().performClick()
        compose.waitUntilAtLeastOneExists(hasText("Выйти"), 20_000)
        show("cabinet")
    }

    private fun show(name: String) {
        compose.waitForIdle()
        println("== $name screen ==")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
