/*
 * Suspending wrapper that hands its view model and the loading, tickets and error states to
 * loadTickets, which does the loading work.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportTicket

/**
 * Runs inside a launched coroutine, which passes its scope: LoadTicketsAction calls invoke(this).
 */
internal class LoadTicketsTask(
   private val vm: AppViewModel,
   private val loadingState: MutableState<Boolean>,
   private val ticketsState: MutableState<List<SupportTicket>>,
   private val errorState: MutableState<String?>,
) {
    /**
     * Completes only when loadTickets returns, so the launching coroutine stays active until
     * loading ends.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        loadTickets(vm, loadingState, ticketsState, errorState)
    }
}
