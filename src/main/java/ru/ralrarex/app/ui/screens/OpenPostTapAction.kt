/*
 * Passes the post's id to the open-post callback when invoked.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

internal class OpenPostTapAction(
    private val onOpenPost: (String) -> Unit,
    private val post: Post
) : () -> Unit {
    override fun invoke() = onOpenPost(post.id)
}
