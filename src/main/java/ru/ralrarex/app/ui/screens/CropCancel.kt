/*
 * Callback that resets the shared cropIndex to -1, which is outside every list's index range.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CropCancel(
    private val cropIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        cropIndex.value = -1
    }
}
