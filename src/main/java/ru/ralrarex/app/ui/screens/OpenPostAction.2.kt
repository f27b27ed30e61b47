package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

private class OpenPostAction(
    private val onOpenPost: (String) -> Unit,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        // Only the captured post's id is handed on, never the Post.
        onOpenPost(post.id)
    }
}
