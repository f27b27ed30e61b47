/*
 * Per-ticket click callback: each invoke launches a coroutine in the given scope. That coroutine
 * runs an OpenTicketTask for the ticket captured at construction, sharing the selected and error
 * states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportTicket

internal class OpenTicketAction(
   private val scope: CoroutineScope,
   private val ticket: SupportTicket,
   private val vm: AppViewModel,
   private val selectedState: MutableState<SupportTicket?>,
   private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch { OpenTicketTask(ticket, vm, selectedState, errorState).invoke(this) }
    }
}
