/*
 * Maps a list index to the content type the wrapped function gives for the item there.
 */
package ru.ralrarex.app.ui.screens

public class FeedScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
