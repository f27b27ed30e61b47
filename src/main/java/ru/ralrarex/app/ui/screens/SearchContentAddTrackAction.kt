/*
 * Bundles one track with onAddTrack into a no-argument action that hands that track over when
 * invoked.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiSearchTrack

internal class SearchContentAddTrackAction(private val onAddTrack: (PotiSearchTrack) -> Unit, private val track: PotiSearchTrack) : Function0<Unit> {

    override operator fun invoke() {
        onAddTrack(track)
    }
}
