/*
 * Suspending wrapper that passes only the ticket's id, with the view model and the selected and
 * error states, to openTicket. It completes when openTicket returns.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportTicket

internal class OpenTicketTask(
   private val ticket: SupportTicket,
   private val vm: AppViewModel,
   private val selectedState: MutableState<SupportTicket?>,
   private val errorState: MutableState<String?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        openTicket(vm, selectedState, errorState, ticket.id)
    }
}
