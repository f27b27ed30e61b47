package ru.ralrarex.app.ui.screens

/**
 * Maps a lazy list index to that item's content type, so rows of one type can reuse
 * compositions.
 */
class ItemContentTypeAt<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
