/*
 * Fills the post detail list in a fixed order: header, optional title and text, an image gallery,
 * one row per video, footer, comments header, then comments or a placeholder, and finally the
 * comment form. Shared MutableState holders are handed to the rows, which use them to open the
 * image viewer or video player, show the delete dialog, report errors and edit the comment draft.
 * Authors are looked up in the current full state and may be null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors

private class PostDetailLazyContent(
    private val post: Post,
    private val onOpenProfile: (String) -> Unit,
    private val stateDelegate: State<FullState?>,
    private val viewerDelegate: MutableState<String?>,
    private val playerDelegate: MutableState<String?>,
    private val me: User?,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val onEdit: (String) -> Unit,
    private val showDeleteDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String>,
    private val commentDelegate: MutableState<String>,
    private val busyDelegate: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The author is null when there is no full state yet or it holds no such user.
        lazyColumn.item(null) {
            PostHeaderContent(
                    post,
                    onOpenProfile,
                    stateDelegate.value?.user(post.authorId),
            )
            return@item
        }
        // Whitespace-only titles add no item at all.
        if (!(post.title.isBlank())) lazyColumn.item(null) {
            PostTitle(
                    post,
            )
            return@item
        }
        if (!(post.content.isBlank())) lazyColumn.item(null) {
            PostContent(
                    post,
            )
            return@item
        }
        // Media is split by MIME prefix, so other types are skipped: image/png, video/mp4 and
        // application/pdf give one image and one video.
        val images = post.media.filter { media: MediaItem -> media.type.startsWith("image/") }
        val videos = post.media.filter { media: MediaItem -> media.type.startsWith("video/") }
        // All images share one item, while each video below gets its own.
        if (images.isNotEmpty()) lazyColumn.item(null) {
            PostImages(
                    images,
                    ViewerUpdater(viewerDelegate),
            )
            return@item
        }
        for (video in videos) {
            lazyColumn.item(null) {
                VideoItemContent(
                        video,
                        PlayerUrlUpdater(playerDelegate),
                )
                return@item
            }
        }
        lazyColumn.item(null) {
            PostDetailFooterItem(
                    me,
                    post,
                    scope,
                    vm,
                    onEdit,
                    showDeleteDelegate,
            )(this)
            return@item
        }
        lazyColumn.item(null) {
            PostDetailCommentsHeader(
                    post,
            )(this)
            return@item
        }
        // Comment ids are the item keys, so they must be unique within the post, since Compose
        // rejects duplicate keys.
        if (post.comments.isEmpty()) lazyColumn.item(null) {
            NoCommentsContent()
        }
        else lazyColumn.items(
                post.comments,
                key = { comment -> comment.id },
        ) { comment ->
            val fullState = stateDelegate.value
            // The state is read inside each row, so author names follow state updates.
            CommentRow(
                    comment,
                    fullState?.user(comment.authorId),
                    // Authors and admins may delete a comment
                    me != null && (comment.authorId == me.id || me.isAdmin),
                    onOpenProfile,
                    DeleteCommentClick(
                            scope,
                            vm,
                            post,
                            comment,
                            errorDelegate,
                    ),
            )
            return@items
        }
        // Posting and deleting comments write to the same error holder.
        lazyColumn.item(null) {
            CommentForm(
                    commentDelegate,
                    errorDelegate,
                    busyDelegate,
                    scope,
                    vm,
                    post,
            )
            return@item
        }
    }
}

/** Placeholder of a post without comments. */
@Composable
internal fun NoCommentsContent() {
    // Russian for "No comments yet", in dim small body text.
    Text("Комментариев пока нет", color = FmbColors.dim, style = MaterialTheme.typography.bodySmall)
}
