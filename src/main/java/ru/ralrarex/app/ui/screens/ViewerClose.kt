/*
 * Callback that clears the shared viewer state to null whenever it is invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ViewerClose(
    private val viewer: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        viewer.value = null
    }
}
