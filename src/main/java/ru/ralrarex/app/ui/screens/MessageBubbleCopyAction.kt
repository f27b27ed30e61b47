/*
 * Closes the action menu, then copies the message's text to the clipboard, or a bracketed
 * placeholder for a sticker, voice or attachment message, checked in that priority order.
 */
package ru.ralrarex.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Message

internal class MessageBubbleCopyAction(
    private val bubbleContext: Context,
    private val message: Message,
    private val actionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionsOpen.value = false
        val manager = bubbleContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val text = when {
            message.text.isNotBlank() -> message.text
            message.stickerName != null -> "[стикер]"
            message.voiceUrl != null -> "[голосовое]"
            message.media.isNotEmpty() -> "[вложение]"
            else -> ""
        }
        // Blank text with no sticker, voice or media gives nothing to copy, and a missing
        // clipboard service also skips the copy.
        if (text.isNotBlank() && manager != null) manager.setPrimaryClip(ClipData.newPlainText("fmb", text))
    }
}
