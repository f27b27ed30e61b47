/*
 * Click handler that passes the captured post's id to onOpenPost.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

internal class OpenPostAction(private val onOpenPost: (String) -> Unit, private val post: Post) : () -> Unit {
  override fun invoke() { onOpenPost(post.id) }
}
