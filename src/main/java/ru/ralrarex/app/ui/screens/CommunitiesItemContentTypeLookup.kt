/*
 * Maps an index to contentType applied to items[index]; an index out of range throws.
 */
package ru.ralrarex.app.ui.screens

internal class CommunitiesItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
