/*
 * Creates a PlayerView bound to the supplied ExoPlayer, shaped as a (Context) -> PlayerView
 * factory lambda.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class VideoPlayerViewFactory(
    private val player: ExoPlayer,
) : (Context) -> PlayerView {
    override fun invoke(ctx: Context): PlayerView {
        return PlayerView(ctx).apply {
            // The qualified this is needed because inside apply, player refers to the view's own
            // property.
            this.player = this@VideoPlayerViewFactory.player
            // Shows the built-in playback controls.
            useController = true
        }
    }
}
