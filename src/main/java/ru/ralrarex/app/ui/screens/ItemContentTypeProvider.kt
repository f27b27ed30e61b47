/*
 * Adapts a per-post content-type function to an index lookup into the captured list.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

class ItemContentTypeProvider(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>
) : (Int) -> Any? {
    /**
     * The index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
