/*
 * A button that hides the chat-profile panel and then asks the caller, through its callback, to
 * open the full profile for peerId.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.theme.FmbColors

internal class ChatOpenProfileButton(
    private val onOpenProfile: (String) -> Unit,
    private val peerId: String,
    private val showChatProfile: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The flag is cleared before the callback runs, so the panel is already marked hidden even
        // if the callback switches screens.
        TextButton(
            onClick = {
                showChatProfile.value = false
                onOpenProfile(peerId)
            },
            content = { Text("ОТКРЫТЬ ПРОФИЛЬ", color = FmbColors.accent) },
        )
    }
}
