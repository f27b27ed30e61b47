/*
 * Checks the trimmed title, then the trimmed description, and stops at the first failure with its
 * message in the error state. Only when both pass does it call onCreate.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateTicketDialogSubmit(
    private val onCreate: (title: String, category: String, message: String) -> Unit,
    private val titleState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val categoryState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val title = titleState.value.trim()
        // Example: a title of "  ab " trims to length 2, so this sets the error and skips
        // onCreate.
        if (title.length < 3) {
            errorState.value = "Тема минимум 3 символа"
            return
        }
        val description = descriptionState.value.trim()
        if (description.length < 10) {
            errorState.value = "Описание минимум 10 символов"
            return
        }
        onCreate(title, categoryState.value, description)
    }
}
