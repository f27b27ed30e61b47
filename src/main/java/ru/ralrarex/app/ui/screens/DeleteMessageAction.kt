/*
 * Deletes one message when invoked: it launches the view model's delete in the given scope and,
 * only on success, removes that message from the shared list state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Message

private class DeleteMessageAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val message: Message,
    private val polledDelegate: MutableState<List<Message>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            vm.deleteMessage(message.id).onSuccess {
                // Every entry with this id is removed, and the list is unchanged if none matches.
                polledDelegate.value = polledDelegate.value.filterNot { it.id == message.id }
            }
        }
    }
}
