/*
 * Adapts a per-item content-type function into an index-based one by reading items[index].
 */
package ru.ralrarex.app.ui.screens

private class ItemsContentTypeA(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
