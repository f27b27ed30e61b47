/*
 * Hides the action menu by clearing its open flag, then invokes the supplied forward callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageBubbleForwardAction(
    private val onForward: () -> Unit,
    private val actionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionsOpen.value = false
        onForward()
    }
}
