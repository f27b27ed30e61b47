/*
 * Turns a drag on the pointer area into an ExoPlayer seek, mapping the pointer's x position across
 * the area's width onto the media duration.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Seeks the player based on drag input.
 */
class SeekOnDrag(
    private val exoPlayer: ExoPlayer,
    private val scope: PointerInputScope
): (PointerInputChange, Float)->Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        val duration = exoPlayer.duration
        if (duration > 0) {
            // With duration 200000 ms, width 400 px and x 100, the seek goes to 50000 ms;
            // dragAmount is unused.
            exoPlayer.seekTo((duration * (change.position.x / scope.size.width)).toLong())
        }
    }
}
