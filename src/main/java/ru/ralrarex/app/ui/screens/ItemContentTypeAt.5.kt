package ru.ralrarex.app.ui.screens

/**
 * Turns a per-item content type function into an index lookup; index must be in range.
 */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
