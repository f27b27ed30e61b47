package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

/** Maps a list index to the key of the post at that index. */
class PostKeyAt(
    private val key: (Post) -> Any,
    private val items: List<Post>
) : Function1<Int, Any> {
    /**
     * Keys must be unique per post, as lazy list keys require.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
