/*
 * Wraps one ticket's action as a no-argument callback, for example for a click handler; each
 * invocation starts a new coroutine in scope that runs SupportCloseTicketAction with the same
 * captured ticket and states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportMessage
import ru.ralrarex.app.data.SupportTicket

/**
 * Запускает в scope корутину, работающую с тикетом current: закрыть или переоткрыть его
 * (SupportCloseTicketAction) и перечитать тикет и список
 */
internal class SupportLaunchAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val current: SupportTicket,
    private val selected: MutableState<SupportTicket?>,
    private val ticketMessages: MutableState<List<SupportMessage>>,
    private val loading: MutableState<Boolean>,
    private val tickets: MutableState<List<SupportTicket>>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Returns at once, while the work runs asynchronously in scope and is cancelled along with
        // scope.
        scope.launch(block = SupportCloseTicketAction(vm, current, selected, ticketMessages, loading, tickets, error))
    }
}
