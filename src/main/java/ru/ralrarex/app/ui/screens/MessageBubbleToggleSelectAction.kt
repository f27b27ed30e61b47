/*
 * Clears the action-menu open flag first, then invokes the onToggleSelect callback passed in.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageBubbleToggleSelectAction(
    private val onToggleSelect: () -> Unit,
    private val actionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionsOpen.value = false
        onToggleSelect()
    }
}
