/*
 * Callback that sets the shared showCreateState flag to true; calling it again changes nothing.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCreateDialog(
   private val showCreateState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreateState.value = true
    }
}
