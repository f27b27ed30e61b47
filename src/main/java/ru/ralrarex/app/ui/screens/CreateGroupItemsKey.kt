package ru.ralrarex.app.ui.screens

// Maps a list index to the key of the item at that index.
class CreateGroupItemsKey(
    val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be a valid position in items, or the lookup throws.
     */
    override fun invoke(index: Int) =
        key(items[index])
}
