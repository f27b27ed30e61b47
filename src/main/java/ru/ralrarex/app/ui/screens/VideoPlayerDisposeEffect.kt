/*
 * Releases the ExoPlayer when the enclosing DisposableEffect leaves composition, as a lambda
 * object passed to DisposableEffect.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer

internal class VideoPlayerDisposeEffect(
    private val player: ExoPlayer,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return scope.onDispose {
            // Frees the player's resources; the player must not be used afterwards.
            player.release()
        }
    }
}
