/*
 * Click callback that writes its one fixed category key into the shared category state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateTicketDialogCategorySelect(
   private val key: String,
   private val categoryState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        categoryState.value = key
    }
}
