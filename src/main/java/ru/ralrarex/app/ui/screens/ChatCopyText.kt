/*
 * Turns a message into copyable text: the text itself when not blank, otherwise a bracketed
 * placeholder for a sticker, voice note or attachment, else empty.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Message

internal object ChatCopyText : ((Message) -> CharSequence) {
    override fun invoke(message: Message): CharSequence {
        return if (message.text.isNotBlank()) {
            message.text
        } else if (message.stickerName != null) {
            "[стикер]"
        } else if (message.voiceUrl != null) {
            "[голосовое]"
        } else if (message.media.isNotEmpty()) {
            "[вложение]"
        } else {
            ""
        }
    }
}
