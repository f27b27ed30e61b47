package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

/**
 * Passes only the id of the post captured when the action is built.
 */
internal class OpenPostAction(
    private val onOpenPost: (String) -> Unit,
    private val post: Post
) : () -> Unit {
    override fun invoke() = onOpenPost(post.id)
}
