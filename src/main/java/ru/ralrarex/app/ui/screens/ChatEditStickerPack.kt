/*
 * Callable that hands a chosen pack to the editor state and first clears the open sticker pack
 * state, so only one holds a pack.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.components.StickerPack

internal class ChatEditStickerPack(
    private val pack: StickerPack,
    private val stickerPack: MutableState<StickerPack?>,
    private val packEditor: MutableState<StickerPack?>
) : () -> Unit {
    override fun invoke() {
        stickerPack.value = null
        packEditor.value = pack
    }
}
