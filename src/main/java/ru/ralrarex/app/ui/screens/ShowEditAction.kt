/*
 * Sets the shared edit flag to true; it is never reset here.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowEditAction(
    private val showEditState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditState.value = true
    }
}
