/*
 * Closes the reaction picker, then passes the emoji this instance was built with to the reaction
 * callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageBubbleReactionAction(
    private val onReact: (String) -> Unit,
    private val emoji: String,
    private val reactionsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        reactionsOpen.value = false
        onReact(emoji)
    }
}
