package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowStickersAction(
    private val showStickers: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only opens the sticker panel; closing is left to other actions.
     */
    override fun invoke() {
        showStickers.value = true
    }
}
