/*
 * Draws the section header above a post's comments, with the current comment count in its label;
 * for example, five comments give "Комментарии · 5".
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.components.FmbSectionHeader

internal class PostDetailCommentsHeader(private val post: Post) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    FmbSectionHeader("Комментарии · ${post.comments.size}", true)
  }
}
