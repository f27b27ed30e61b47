/*
 * Draws the dialog at a given index as a DialogRow. It passes the current user's id, or an empty
 * string while me is null, and an action that opens the chat.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import ru.ralrarex.app.data.User

internal class DialogItemContent(
    private val items: List<DialogItem>,
    private val me: State<User?>,
    private val onOpenChat: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dialog = items.get(index)
        DialogRow(dialog, me.value?.id ?: "", OpenDialogAction(onOpenChat, dialog))
    }
}
