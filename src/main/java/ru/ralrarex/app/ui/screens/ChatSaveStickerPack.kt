/*
 * Callable that keeps one pack with the scope, saving flag, view model, open pack and error states
 * it needs, and passes them all to saveStickerPack when invoked, with the pack as the last
 * argument.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.ui.components.StickerPack

internal class ChatSaveStickerPack(
    private val pack: StickerPack,
    private val scope: CoroutineScope,
    private val stickerPackSaving: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val stickerPack: MutableState<StickerPack?>,
    private val error: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        saveStickerPack(scope, stickerPackSaving, vm, stickerPack, error, pack)
    }
}
