/*
 * Clears the action-menu open flag first, then invokes the onShowRead callback passed in.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageBubbleShowReadAction(
    private val onShowRead: () -> Unit,
    private val actionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionsOpen.value = false
        onShowRead()
    }
}
