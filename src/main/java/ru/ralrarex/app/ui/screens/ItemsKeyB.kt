/*
 * Wraps a per-item key function so it is looked up by index into items.
 */
package ru.ralrarex.app.ui.screens

private class ItemsKeyB(
    private val key: (item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
