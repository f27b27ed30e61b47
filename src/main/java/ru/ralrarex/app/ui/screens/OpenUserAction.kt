/*
 * Callback that passes the captured user's id to onOpenChat when invoked.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.User

internal class OpenUserAction(
    private val onOpenChat: (String) -> Unit,
    private val user: User,
) : () -> Unit {
    override operator fun invoke() = onOpenChat(user.id)
}
