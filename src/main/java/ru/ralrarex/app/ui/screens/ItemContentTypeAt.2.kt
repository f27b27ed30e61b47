package ru.ralrarex.app.ui.screens

/**Captures the [items] list to index into it. */
private class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * index must lie within items, else IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
