/*
 * A no-argument callback that hides the chat-profile panel by clearing its shared flag.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatProfileDismiss(
    private val showChatProfile: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        showChatProfile.value = false
    }
}
