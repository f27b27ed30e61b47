package ru.ralrarex.app.ui.screens

// Maps a lazy list index to the key of the item at that index.
class ItemKeyAt<T>(
    private val key: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * index must be below items.size, otherwise the list access throws.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
