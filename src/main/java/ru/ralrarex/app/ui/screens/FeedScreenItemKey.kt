/*
 * Maps a list index to the key the wrapped function gives for that item.
 */
package ru.ralrarex.app.ui.screens

public class FeedScreenItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
