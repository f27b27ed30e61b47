package ru.ralrarex.app.ui.screens

// Maps a list index to the content type of the item at that index.
class CreateGroupItemsContentType(
    val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * As with the key mapper, the index must point into items.
     */
    override fun invoke(index: Int) =
        contentType(items[index])
}
