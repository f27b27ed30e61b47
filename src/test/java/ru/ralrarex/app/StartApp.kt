package ru.ralrarex.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the stand-in server, its address written as the app's server settings, then
 * MainActivity under Robolectric; once the first load has answered, a screenshot of what it shows
 * goes to target/start-screenshot.png. Run by `mvn -B test -Dtest=StartApp` (not part of `mvn test`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [ShadowWindowCapture::class], instrumentedPackages = ["androidx.compose.ui.test.android"])
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = startStubServer()
        println("Стенд-ин сервера: ${server.url}")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                val repo = ApplicationProvider.getApplicationContext<FmbApp>().repository
                compose.waitUntil(20_000) { repo.state.value != null || repo.error.value != null }
                compose.mainClock.advanceTimeBy(1_000)
                val file = File("target/start-screenshot.png").absoluteFile
                file.parentFile.mkdirs()
                file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Снимок экрана: $file")
            }
        } finally {
            server.stop()
        }
    }
}
