/*
 * Callable that sets the sticker pack state to null, closing whatever pack it held.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.components.StickerPack

internal class ChatClearStickerPack(private val stickerPack: MutableState<StickerPack?>) : () -> Unit {
    override fun invoke() {
        stickerPack.value = null
    }
}
