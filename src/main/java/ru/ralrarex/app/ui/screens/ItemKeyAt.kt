package ru.ralrarex.app.ui.screens

// Maps a lazy list index to the key of the dialog at that index.
class ItemKeyAt(
    private val key: Function1<DialogItem, Any?>,
    private val items: List<DialogItem>,
) : Function1<Int, Any?> {
    /**
     * index must be below items.size, otherwise the list access throws.
     */
    override fun invoke(index: Int): Any? {
        val t = items[index]
        return key.invoke(t)
    }
}
