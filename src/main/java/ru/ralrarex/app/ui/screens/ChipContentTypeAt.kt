/*
 * Adapts a content-type lambda over pairs into one over list indexes by reading items[index].
 */
package ru.ralrarex.app.ui.screens

internal class ChipContentTypeAt(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
