package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PostComment

// Stable lazy-list key for a comment.
internal object PostCommentKey : (PostComment) -> String {
  /**
   * Lazy-list keys must be unique, so duplicate comment ids would make the list throw.
   */
  override fun invoke(comment: PostComment): String = comment.id
}
