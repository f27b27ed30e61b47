/*
 * Text-change callback that copies each new description value, untrimmed, into the shared
 * description state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateTicketDialogDescriptionChange(
   private val descriptionState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        descriptionState.value = value
    }
}
