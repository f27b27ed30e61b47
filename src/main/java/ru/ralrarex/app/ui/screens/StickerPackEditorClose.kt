/*
 * Callback that clears the shared packEditor state to null whenever it is invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.components.StickerPack

internal class StickerPackEditorClose(
    private val packEditor: MutableState<StickerPack?>,
) : () -> Unit {
    override fun invoke() {
        packEditor.value = null
    }
}
