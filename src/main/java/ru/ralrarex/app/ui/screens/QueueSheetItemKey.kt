/*
 * Adapts an (index, track) key function to an index-only lookup by reading the track from items.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiTrack

class QueueSheetItemKey(
    private val key: (Int, PotiTrack) -> Any,
    private val items: List<PotiTrack>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key.invoke(index, items[index])
  }
}
