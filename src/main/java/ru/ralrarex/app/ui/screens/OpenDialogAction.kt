/*
 * Callback that passes the captured dialog's peerId to onOpenChat when invoked.
 */
package ru.ralrarex.app.ui.screens

internal class OpenDialogAction(
    private val onOpenChat: (String) -> Unit,
    private val dialog: DialogItem,
) : () -> Unit {
    override operator fun invoke() = onOpenChat(dialog.peerId)
}
