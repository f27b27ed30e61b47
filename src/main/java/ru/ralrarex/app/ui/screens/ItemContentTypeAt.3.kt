package ru.ralrarex.app.ui.screens

/**
 * Looks up the item at `i`, then its content type. An out-of-range `i` throws.
 */
internal class ItemContentTypeAt(
    private val contentType: (DialogItem) -> Any?,
    private val items: List<DialogItem>,
) : (Int) -> Any? {
    override operator fun invoke(i: Int) = contentType(items.get(i))
}
