package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.State

import ru.ralrarex.app.data.User

// Content of the messages list: dialogs first, then users found by search
private class MessagesLazyColumnContent(
    private val dialogs: List<DialogItem>,
    private val foundUsers: List<User>,
    private val me: State<User?>,
    private val onOpenChat: (String) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Dialog and found-user ids share one key space, and LazyColumn requires every key in the
        // list to be unique, so found users' keys carry a prefix.
        scope.items(dialogs, key = { it.peerId }) { dialog ->
            DialogRow(dialog, me.value?.id ?: "", onOpen = { onOpenChat(dialog.peerId) })
        }
        // The header is added only when the search found someone, so an empty result adds no rows.
        if (foundUsers.isNotEmpty()) {
            scope.item { Text("Пользователи") }
            scope.items(foundUsers, key = { "user:" + it.id }) { user ->
                UserRow(user, onOpen = { onOpenChat(user.id) })
            }
        }
    }
}
