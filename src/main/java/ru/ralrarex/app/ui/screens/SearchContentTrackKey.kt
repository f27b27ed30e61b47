/*
 * Key function for a list that fetches the item at index and passes both to key.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiSearchTrack

class SearchContentTrackKey(private val key: (Int, PotiSearchTrack) -> Any, private val items: List<PotiSearchTrack>) : Function1<Int, Any> {

    override operator fun invoke(index: Int) = key(index, items[index])
}
