/*
 * Callback that sends the given emoji as a reaction to one message by launching the view model
 * call in the supplied scope; the result is not read.
 */
package ru.ralrarex.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Message

internal class ReactionSender(private val scope: CoroutineScope, private val vm: AppViewModel, private val message: Message) : (String) -> Unit {
    override fun invoke(emoji: String) {
        scope.launch {
            vm.addReaction(message.id, emoji)
        }
    }
}
