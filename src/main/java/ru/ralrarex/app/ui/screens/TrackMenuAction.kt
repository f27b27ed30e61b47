package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiTrack

/** Hands the row's track to the caller's track menu. */
internal class TrackMenuAction(
    private val onTrackMenu: (PotiTrack) -> Unit,
    private val track: PotiTrack,
) : Function0<Unit> {
 override fun invoke() {
  // Passes the track captured when this action was built.
  this.onTrackMenu.invoke(this.track);
 }
}
