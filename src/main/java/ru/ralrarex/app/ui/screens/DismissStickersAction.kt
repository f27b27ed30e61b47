/*
 * Hides the sticker panel by setting the shared showStickers state to false.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissStickersAction(
    private val showStickers: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showStickers.value = false
    }
}
