/*
 * No-argument action that converts the stored search track with toTrack on every call, then passes
 * it to onTrackMenu.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiSearchTrack
import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.data.toTrack

internal class SearchContentTrackMenuAction(private val onTrackMenu: (PotiTrack) -> Unit, private val track: PotiSearchTrack) : Function0<Unit> {

    override operator fun invoke() {
        onTrackMenu(track.toTrack())
    }
}
