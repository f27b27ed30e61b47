package ru.ralrarex.app.ui.screens

/**
 * Maps a list index to its item's key. `i` must be a valid index of items.
 */
internal class ItemKeyAt(
    private val key: (DialogItem) -> Any?,
    private val items: List<DialogItem>,
) : (Int) -> Any? {
    override operator fun invoke(i: Int) = key(items.get(i))
}
