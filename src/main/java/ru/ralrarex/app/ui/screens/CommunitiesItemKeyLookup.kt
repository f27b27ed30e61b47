/*
 * Maps an index to key applied to items[index]; an index out of range throws.
 */
package ru.ralrarex.app.ui.screens

internal class CommunitiesItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
