/*
 * Callable that runs when a sticker is picked. It closes the open sticker pack and then passes the
 * sticker to send, along with the chat's scope, busy, error, reply, polled and text states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.ui.components.StickerPack

internal class ChatStickerSelected(
    private val stickerPack: MutableState<StickerPack?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val isGroup: Boolean,
    private val state: State<FullState>,
    private val peerId: String,
    private val vm: AppViewModel,
    private val messages: List<Message>,
    private val replyTo: MutableState<ReplyTo?>,
    private val polled: MutableState<List<Message>>,
    private val text: MutableState<String>
) : (Sticker) -> Unit {
    override fun invoke(sticker: Sticker) {
        // The pack state is cleared before send runs, so the pack stays closed even if send
        // throws.
        stickerPack.value = null
        // An empty string and "sticker" are passed by position, and the sticker is passed by name
        // after them.
        send(scope, busy, error, isGroup, state, peerId, vm, messages, replyTo, polled, text, "", "sticker", sticker = sticker)
    }
}
