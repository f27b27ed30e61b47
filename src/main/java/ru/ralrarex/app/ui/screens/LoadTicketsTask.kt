package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportTicket

/**
 * Matches the suspend CoroutineScope.() -> Unit shape so it can be handed directly to launch.
 */
internal class LoadTicketsTask(
   private val vm: AppViewModel,
   private val loadingState: MutableState<Boolean>,
   private val ticketsState: MutableState<List<SupportTicket>>,
   private val errorState: MutableState<String?>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadTickets(vm, loadingState, ticketsState, errorState)
    }
}
