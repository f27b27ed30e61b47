package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

/** Maps a list index to the content type of the post at that index. */
class PostContentTypeAt(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>
) : Function1<Int, Any?> {
    /**
     * Looks up the post by index, so the index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
