/*
 * Closes the message action menu before running the delete callback it was given.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageBubbleDeleteAction(
    private val onDelete: () -> Unit,
    private val actionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionsOpen.value = false
        onDelete()
    }
}
