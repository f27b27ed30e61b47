package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.User

/**
 * Renames the group: a system message to the group carries the new name and the members known from
 * its messages. The group info closes once it is sent; a blank name sends nothing.
 */
internal class GroupCreateAction(
    private val peerId: String,
    private val messages: List<Message>,
    private val scope: CoroutineScope,
    private val groupNameDraft: MutableState<String>,
    private val me: State<User>,
    private val vm: AppViewModel,
    private val showGroupInfo: MutableState<Boolean>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val name = groupNameDraft.value.trim()
        if (name.isBlank()) return
        val members = (messages.flatMap { it.members } + me.value.id).distinct()
        scope.launch {
            vm.sendMessage(peerId, "${me.value.username} переименовывает группу в «$name»", "group_system", groupName = name, members = members)
                .onSuccess { showGroupInfo.value = false }
                .onFailure { error.value = it.userMessage() }
        }
    }
}
