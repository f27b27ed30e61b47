/*
 * Handles the send button. While a message is being edited, it hands off to saveEditing. Otherwise
 * it captures the typed text and the attached media, classifies the message, clears the composer
 * and calls send.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo

internal class SendClick(
    private val editingMessage: MutableState<Message?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val pendingMedia: MutableState<List<PendingChatMedia>>,
    private val text: MutableState<String>,
    private val error: MutableState<String>,
    private val vm: AppViewModel,
    private val polled: MutableState<List<Message>>,
    private val cropIndex: MutableState<Int>,
    private val isGroup: Boolean,
    private val state: State<FullState>,
    private val peerId: String,
    private val messages: List<Message>,
    private val replyTo: MutableState<ReplyTo?>
) : () -> Unit {
    override fun invoke() {
        if (editingMessage.value != null) saveEditing(scope, editingMessage, busy, pendingMedia, text, error, vm, polled)
        else {
            val tt = text.value.trim()
            val media = pendingMedia.value.map { it.item }
            // Picks the message type. No media gives text. Exactly one item that is an image, by
            // MIME type or by data URL, gives image. Anything else, such as two images or one
            // video, gives media_group.
            val type = when {
                media.isEmpty() -> "text"
                media.isNotEmpty() && media.all { it.type.startsWith("image/") || it.url.startsWith("data:image/") } && media.size <= 1 -> "image"
                else -> "media_group"
            }
            // The composer is emptied and cropIndex reset to -1 before send runs. Because tt and
            // media were captured above, the outgoing message still carries the typed text and the
            // attachments.
            pendingMedia.value = emptyList(); cropIndex.value = -1; text.value = ""; send(scope, busy, error, isGroup, state, peerId, vm, messages, replyTo, polled, text, tt, type, media)
        }
    }
}
