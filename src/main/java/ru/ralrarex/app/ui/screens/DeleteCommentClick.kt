/*
 * Acts as a click handler that launches a coroutine in scope to delete one comment, by its post id
 * and comment id, through the view model.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.PostComment

internal class DeleteCommentClick(
  private val scope: CoroutineScope,
  private val vm: AppViewModel,
  private val post: Post,
  private val comment: PostComment,
  private val error: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      // A failure with a null message falls back to the fixed text.
      vm.deleteComment(post.id, comment.id).onFailure { e -> error.value = e.message ?: "Ошибка" }
    }
  }
}
