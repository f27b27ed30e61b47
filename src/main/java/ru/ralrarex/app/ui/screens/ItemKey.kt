/*
 * Maps a list index to the key the supplied lambda gives that item.
 */
package ru.ralrarex.app.ui.screens

private class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
