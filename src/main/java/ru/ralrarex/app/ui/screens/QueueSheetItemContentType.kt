/*
 * Content-type lookup for queue items that always returns null after indexing items.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiTrack

class QueueSheetItemContentType(
    private val items: List<PotiTrack>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
