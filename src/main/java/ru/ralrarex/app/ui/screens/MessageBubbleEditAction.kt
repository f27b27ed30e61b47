/*
 * Closes the message action menu first, then runs the supplied edit callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageBubbleEditAction(
    private val onEdit: () -> Unit,
    private val actionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionsOpen.value = false
        onEdit()
    }
}
