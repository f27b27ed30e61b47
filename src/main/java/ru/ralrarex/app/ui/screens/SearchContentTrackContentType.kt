package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiSearchTrack

/**
 * One shared content type lets Compose reuse any track row's composition for another.
 */
class SearchContentTrackContentType(private val items: List<PotiSearchTrack>) : Function1<Int, Any?> {

    // Reads the item (bounds check) but every item shares the null content type
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
