/*
 * Swaps menus: clears the action-menu flag and sets the reactions flag, so the action menu closes
 * as the reaction picker opens.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageBubbleOpenReactions(
    private val actionsOpen: MutableState<Boolean>,
    private val reactionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionsOpen.value = false
        reactionsOpen.value = true
    }
}
