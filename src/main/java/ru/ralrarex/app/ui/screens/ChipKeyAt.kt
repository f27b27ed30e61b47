/*
 * Turns a key lambda over pairs into an index-based lookup into items.
 */
package ru.ralrarex.app.ui.screens

internal class ChipKeyAt(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
