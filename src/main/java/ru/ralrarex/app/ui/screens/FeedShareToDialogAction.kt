/*
 * Sends a post to a chosen dialog as a text message. The share state is cleared first, then a
 * coroutine in the given scope builds the text and hands it to the view model for the dialog's
 * peer.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post

internal class FeedShareToDialogAction(
    private val scope: CoroutineScope,
    private val sharePostState: MutableState<Post?>,
    private val vm: AppViewModel,
    private val dialog: DialogItem,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        sharePostState.value = null
        scope.launch {
            val shareText = buildString {
                // A blank author name falls back to a fixed word.
                appendLine("📰 Пост от ${post.authorName.ifBlank { "участника" }}")
                if (post.title.isNotBlank()) appendLine(post.title)
                if (post.content.isNotBlank()) {
                    // Only the first 900 characters go in, then a blank line before the link.
                    appendLine(post.content.take(900))
                    appendLine()
                }
                append("https://feed.example/?post=${post.id}")
            }
            vm.sendMessage(dialog.peerId, shareText, "text")
        }
    }
}
