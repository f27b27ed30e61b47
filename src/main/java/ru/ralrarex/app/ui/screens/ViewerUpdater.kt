/*
 * Callback that writes each value it receives into the shared viewer state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ViewerUpdater(
    private val viewer: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewer.value = value
    }
}
