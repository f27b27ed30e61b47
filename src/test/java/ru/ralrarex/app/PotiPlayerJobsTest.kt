package ru.ralrarex.app

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.Player
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.ui.poti.PotiPlayer

/** Полноэкранный плеер fmbpoti; один в классе: плеер и его поток переживают тест. */
class PotiPlayerJobsTest : PotiAppTest() {
    /** WAV in μ-law, 1 kHz: no decoder for it here, so the player plays it silently by the main looper's clock. */
    private fun wav(seconds: Int) = (1000 * seconds).let { n ->
        ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(7).putShort(1).putInt(1000).putInt(1000)
            .putShort(1).putShort(8).put("data".toByteArray()).putInt(n).array()
    }

    /** The player's thread and ticker go by the main looper's clock: each check moves it on 100 ms. */
    private fun playUntil(check: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); check() }

    private fun tap(description: String) = compose.onAllNodes(hasContentDescription(description)).onLast().performClick()

    @Test
    fun theFullPlayerSeeksRepeatsSkipsAndPauses() {
        val track = wav(600)
        openPoti { server.save("audio/wav", track) }
        openList("Дорога")
        click("СЛУШАТЬ")
        playUntil { state.playing }
        // The mini player, last on screen, opens the full player.
        compose.onAllNodesWithText("Дорога").onLast().performClick()
        waitText("10:00")
        val times = compose.onAllNodesWithText("10:00").onLast().fetchSemanticsNode().boundsInRoot
        compose.onAllNodes(isRoot()).onLast().performTouchInput { this.click(Offset(width / 2f, times.top - 12 * density)) }
        until { PotiPlayer.exoPlayer(app).currentPosition in 295_000..305_000 }
        playUntil { state.positionMs in 295_000..330_000 }
        waitText("5:")
        tap("Повтор")
        until { state.repeatAll && PotiPlayer.exoPlayer(app).repeatMode == Player.REPEAT_MODE_ALL }
        tap("Следующий")
        until { state.index == 1 }
        waitText("Море")
        tap("Предыдущий")
        playUntil { state.index == 0 && state.playing }
        tap("Пауза")
        until { !state.playing && !PotiPlayer.exoPlayer(app).playWhenReady }
        tap("Играть")
        playUntil { state.playing }
    }
}
