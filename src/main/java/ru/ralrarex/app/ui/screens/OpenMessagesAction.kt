/*
 * Passes the target user's id to the messages callback only when someone is signed in; otherwise
 * nothing happens.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.State

import ru.ralrarex.app.data.User

internal class OpenMessagesAction(
    private val onOpenMessages: (String) -> Unit,
    private val target: User,
    private val meState: State<User?>
) : () -> Unit {
    override fun invoke() {
        if (meState.value != null) {
            onOpenMessages(target.id)
        }
    }
}
