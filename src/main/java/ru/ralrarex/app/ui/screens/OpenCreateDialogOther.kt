/*
 * Behaves like OpenCreateDialog: each invoke sets showCreateState to true, and calling it again
 * changes nothing.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCreateDialogOther(
   private val showCreateState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreateState.value = true
    }
}
