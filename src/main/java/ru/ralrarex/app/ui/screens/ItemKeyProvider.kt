/*
 * Adapts a per-post key function to an index lookup into the captured list.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

class ItemKeyProvider(
    private val key: (Post) -> Any,
    private val items: List<Post>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
