/*
 * Stores each raw title edit in the shared title state; trimming waits until submit validation.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateTicketDialogTitleChange(
   private val titleState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        titleState.value = value
    }
}
