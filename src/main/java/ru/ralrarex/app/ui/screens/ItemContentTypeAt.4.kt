package ru.ralrarex.app.ui.screens

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * The index must lie within items, else the list access throws.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
