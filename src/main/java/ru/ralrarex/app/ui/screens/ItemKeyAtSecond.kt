/*
 * Turns an item key selector into an index-based one over items.
 */
package ru.ralrarex.app.ui.screens

internal class ItemKeyAtSecond(
    private val key: (DialogItem) -> Any?,
    private val items: List<DialogItem>,
) : (Int) -> Any? {
    override operator fun invoke(i: Int) = key(items.get(i))
}
