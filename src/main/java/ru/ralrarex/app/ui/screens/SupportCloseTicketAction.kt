/*
 * Acts as a suspend callback that asks the view model to close the current ticket. On success it
 * reloads that ticket into the selected and message states and refreshes the ticket list through
 * loadTickets. A close failure is written to errorState instead.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportMessage
import ru.ralrarex.app.data.SupportTicket

class SupportCloseTicketAction(
    private val model: AppViewModel,
    private val current: SupportTicket,
    private val selectedState: MutableState<in SupportTicket>,
    private val ticketMessagesState: MutableState<List<SupportMessage>>,
    private val loadingState: MutableState<Boolean>,
    private val ticketsState: MutableState<List<SupportTicket>>,
    private val errorState: MutableState<in String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag is true only when the ticket's status is exactly "closed".
        val closeResult = model.closeTicket(current.id, current.status == "closed")
        if (closeResult.isSuccess) {
            // If the reload fails, nothing is reported and the shown ticket and messages stay as
            // they were.
            model.loadTicket(current.id).onSuccess {
                selectedState.value = it
                ticketMessagesState.value = it.messages
            }
            loadTickets(model, loadingState, ticketsState, errorState)
        }
        // This runs only on failure, and a null exception message falls back to "Ошибка".
        closeResult.exceptionOrNull()?.let { errorState.value = it.message ?: "Ошибка" }
    }
}
