package ru.ralrarex.app.ui.screens

/**
 * Maps a lazy list index to that dialog's content type, so rows of one type can reuse
 * compositions.
 */
class ItemContentTypeAt(
    private val contentType: Function1<DialogItem, Any?>,
    private val items: List<DialogItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
