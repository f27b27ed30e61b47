/*
 * Shows one post in full: it finds the post by id in the view model's state, then lays out its
 * card, an action footer, its comments and a form for a new comment. Draft text, sending flag,
 * error text and the delete-dialog flag are held here as state objects and passed to
 * PostDetailFooterItem and CommentForm, so those pieces and this screen read and write the same
 * values. Taps on images or videos open viewer dialogs over the page. Post deletion goes through a
 * confirm dialog that navigates back only when the view model reports success.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.PostComment
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.components.timeAgo
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun PostDetailScreen(
    vm: AppViewModel,
    postId: String,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onEdit: (String) -> Unit = {},
) {
    val state by vm.state.collectAsState()
    val me by vm.currentUser.collectAsState()
    // The lookup reruns only when the posts list or the id changes; a null state or an id with no
    // match gives null, which shows the not-found view.
    val post = remember(state?.posts, postId) { state?.posts?.find { it.id == postId } }
    val scope = rememberCoroutineScope()
    // Kept as MutableState objects, not delegates, so CommentForm can write the draft, sending
    // flag and error text directly.
    val draft = remember { mutableStateOf("") }
    // The state object goes to the footer so its delete action can open the dialog; showDelete
    // below reads and writes that same state.
    val showDeleteState = remember { mutableStateOf(false) }
    var showDelete by showDeleteState
    // Holds the URL of the image being viewed; non-null shows the viewer dialog, and dismissing
    // resets it to null.
    var viewer by remember { mutableStateOf<String?>(null) }
    var player by remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }
    val actionError = remember { mutableStateOf("") }

    FmbBackground {
        if (post == null) {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                FmbPageHeader(title = "ПОСТ")
                FmbEmpty("Пост не найден")
            }
            // Leaves only the background's content lambda; the dialog code after FmbBackground
            // still runs.
            return@FmbBackground
        }

        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The card shows the whole text; likes, reposts, edit and delete are in the footer below it.
            item { FeedPostCard(post, authorUser = state?.user(post.authorId), me = me, expanded = true, onOpenProfile = onOpenProfile, onOpenImage = { viewer = it }, onOpenVideo = { player = it }, showActions = false) }
            // PostDetailFooterItem returns a function, which is then invoked with the current item
            // scope.
            item { PostDetailFooterItem(me, post, scope, vm, onEdit, showDeleteState)(this) }

            // The count covers every comment on the post, all of which are listed below.
            item { Text("КОММЕНТАРИИ (${post.comments.size})", Modifier.padding(top = 4.dp), color = FmbColors.dim, style = MaterialTheme.typography.labelMedium) }
            // Самые новые — сверху, поэтому список комментариев разворачиваем.
            items(post.comments.asReversed(), key = { it.id }) { comment ->
                CommentRow(
                    comment = comment,
                    user = state?.users?.firstOrNull { it.id == comment.authorId },
                    canDelete = me?.id == comment.authorId || me?.isAdmin == true,
                    onOpenProfile = onOpenProfile,
                    onDelete = { scope.launch { vm.deleteComment(postId, comment.id) } },
                )
            }
            // The form is the last item, so it sits after the oldest comment.
            item { CommentForm(draft, actionError, sending, scope, vm, post) }
        }
    }

    viewer?.let { url -> ImageViewerDialog(url) { viewer = null } }
    player?.let { url -> VideoPlayerDialog(url) { player = null } }

    // post is checked again because the early return above only exits the background lambda, not
    // this function.
    if (showDelete && post != null) {
        AlertDialog(
            onDismissRequest = { showDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Suspends until the view model answers; a false result leaves the dialog
                        // open and the user on this screen.
                        val ok = vm.deletePost(post.id)
                        if (ok) {
                            showDelete = false
                            // Back navigation happens only after a successful delete, so the user
                            // never lands on a post that was not found.
                            onBack()
                        }
                    }
                }) { Text("УДАЛИТЬ", color = FmbColors.kill) }
            },
            dismissButton = { TextButton(onClick = { showDelete = false }) { Text("ОТМЕНА") } },
            title = { Text("Удалить пост?") },
            text = { Text("Пост исчезнет из ленты.") },
            containerColor = FmbColors.panel,
        )
    }
}

/**
 * Draws a single comment; the caller decides who may delete it and supplies what happens on delete
 * and on profile taps.
 */
@Composable
internal fun CommentRow(
    comment: PostComment,
    user: User?,
    canDelete: Boolean,
    onOpenProfile: (String) -> Unit,
    onDelete: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(FmbColors.panel)
            .border(0.5.dp, FmbColors.border)
            .padding(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The avatar and the name both open the author's profile by the comment's authorId.
        Box(Modifier.clickable { onOpenProfile(comment.authorId) }) {
            FmbAvatar(user, comment.authorName, 32)
        }
        Spacer(Modifier.width(9.dp))
        // Weight 1 gives the text column all the width left after the avatar and spacer.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank stored name falls back to the loaded user's username, and to an empty
                // string when no user was found.
                Text(
                    comment.authorName.ifBlank { user?.username ?: "" },
                    color = FmbColors.text,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.clickable { onOpenProfile(comment.authorId) }
                )
                Spacer(Modifier.width(8.dp))
                Text(timeAgo(comment.timestamp), color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
                // This flexible spacer pushes the delete icon to the row's right edge.
                Spacer(Modifier.weight(1f))
                // The comment's author and admins see the icon. With no current user, neither
                // holds.
                if (canDelete) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Удалить",
                        tint = FmbColors.dim,
                        modifier = Modifier.size(15.dp).clickable { onDelete() }
                    )
                }
            }
            // Long comments are cut at 16 lines with an ellipsis.
            Text(comment.content, color = FmbColors.text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 2.dp), overflow = TextOverflow.Ellipsis, maxLines = 16)
        }
    }
}
