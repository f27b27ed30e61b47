/*
 * Sets showStickers to false, the same effect DismissStickersAction has.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideStickersAction(
    private val showStickers: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showStickers.value = false
    }
}
