package ru.ralrarex.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Seeks the player to the tapped position on a user tap event.
 *
 * @param exoPlayer The ExoPlayer instance to control playback.
 * @param scope The pointer input scope for handling user input.
 */
class SeekOnTap(
    private val exoPlayer: ExoPlayer,
    private val scope: PointerInputScope
): (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val duration = exoPlayer.duration
        // Skips the seek while duration is unknown (negative) or zero.
        if (duration > 0) {
            // Tap at x 100 of width 400, 200000 ms: seeks to 50000.
            exoPlayer.seekTo((duration * (offset.x / scope.size.width)).toLong())
        }
    }
}
