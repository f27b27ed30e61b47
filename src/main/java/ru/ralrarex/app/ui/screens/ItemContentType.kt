/*
 * Maps a list index to that item's content type through the supplied lambda.
 */
package ru.ralrarex.app.ui.screens

private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
