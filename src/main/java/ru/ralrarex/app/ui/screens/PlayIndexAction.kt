package ru.ralrarex.app.ui.screens

/** Asks the caller to start playback at the given track index. */
internal class PlayIndexAction(
    private val onPlay: (Int) -> Unit,
    private val index: Int,
) : Function0<Unit> {
 override fun invoke() {
  // The index is fixed when the action is built and is not checked against the track list.
  this.onPlay.invoke(this.index)
 }
}
