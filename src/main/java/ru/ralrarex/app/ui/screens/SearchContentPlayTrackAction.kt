/*
 * No-argument action that calls onPlayTrack with the index fixed at construction.
 */
package ru.ralrarex.app.ui.screens

internal class SearchContentPlayTrackAction(private val onPlayTrack: (Int) -> Unit, private val index: Int) : Function0<Unit> {

    override operator fun invoke() {
        onPlayTrack(index)
    }
}
