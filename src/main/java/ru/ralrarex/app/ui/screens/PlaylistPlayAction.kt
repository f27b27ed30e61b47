package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiPlaylistDetails

/** Starts the playlist from its first track, if it has any. */
internal class PlaylistPlayAction(
    private val details: PotiPlaylistDetails,
    private val onPlay: (Int) -> Unit,
) : Function0<Unit> {
 override fun invoke() {
  // An empty playlist does nothing; otherwise playback starts at index 0.
  if (this.details.tracks.isNotEmpty()) this.onPlay.invoke(0)
 }
}
