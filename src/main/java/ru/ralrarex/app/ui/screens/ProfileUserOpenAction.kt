/*
 * Click action that calls onDismiss first, then onOpen with the captured user's id.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.User

internal class ProfileUserOpenAction(
    private val onDismiss: () -> Unit,
    private val onOpen: (String) -> Unit,
    private val user: User,
) : Function0<Unit> {
    override fun invoke() {
        onDismiss()
        onOpen(user.id)
    }
}
