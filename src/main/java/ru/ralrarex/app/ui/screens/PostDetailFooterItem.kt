/*
 * Builds one lazy-list row of a post's detail screen from the given user and post. The counts are
 * read straight from the post's likes, comments and reposts lists, so they change only when a new
 * post is passed in. The like and repost icons change tint depending on whether the current user's
 * id appears in those lists, and tapping them runs action objects built from scope, vm and post.
 * The edit and delete buttons appear only when there is a user who wrote the post or is an admin.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Comment
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors

// Like, comment and repost counters of a post, plus edit/delete actions for its author or an admin.
internal class PostDetailFooterItem(
  private val me: User?,
  private val post: Post,
  private val scope: CoroutineScope,
  private val vm: AppViewModel,
  private val onEdit: (String) -> Unit,
  private val showDelete: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    val p = post
    val myId = me?.id
    // A null user never counts as having liked, so the outline icon shows when no one is signed
    // in.
    val iLiked = myId != null && p.likes.contains(myId)
    Row(verticalAlignment = Alignment.CenterVertically) {
      Icon(
        imageVector = if (iLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
        contentDescription = null,
        modifier = Modifier.size(22.dp).clickable(onClick = LikePostAction(scope, vm, post)),
        tint = if (iLiked) FmbColors.red else FmbColors.muted,
      )
      Spacer(Modifier.width(5.dp))
      Text(p.likes.size.toString(), color = FmbColors.muted, style = MaterialTheme.typography.labelMedium)
      Spacer(Modifier.width(20.dp))
      Icon(Icons.AutoMirrored.Filled.Comment, null, Modifier.size(21.dp), tint = FmbColors.muted)
      Spacer(Modifier.width(5.dp))
      Text(p.comments.size.toString(), color = FmbColors.muted, style = MaterialTheme.typography.labelMedium)
      Spacer(Modifier.width(20.dp))
      // Repost state is found by checking each repost's userId, while likes are checked as plain
      // ids.
      val iReposted = myId != null && p.reposts.any { it.userId == myId }
      Icon(
        Icons.Filled.Repeat,
        contentDescription = null,
        modifier = Modifier.size(21.dp).clickable(onClick = RepostPostAction(scope, vm, post)),
        tint = if (iReposted) FmbColors.accent else FmbColors.muted,
      )
      Spacer(Modifier.width(5.dp))
      Text(p.reposts.size.toString(), color = FmbColors.muted, style = MaterialTheme.typography.labelMedium)
      // The weighted spacer takes the leftover width, which pushes the edit and delete buttons to
      // the end of the row.
      Spacer(Modifier.weight(1f))
      val u = me
      if (u != null && (p.authorId == u.id || u.isAdmin)) {
        TextButton(onClick = OpenPostAction(onEdit, post), content = { Text("Изменить") })
        // Without keys, remember reuses the instance made at first composition for as long as this
        // item stays composed.
        val onDeleteClick = remember { ShowDeleteConfirmation(showDelete) }
        TextButton(onClick = onDeleteClick, content = { Text("Удалить") })
      }
    }
  }
}
