/*
 * Each invoke launches a new coroutine in the given scope without blocking the caller. That
 * coroutine runs a LoadTicketsTask that shares the loading, tickets and error states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportTicket

internal class LoadTicketsAction(
   private val scope: CoroutineScope,
   private val vm: AppViewModel,
   private val loadingState: MutableState<Boolean>,
   private val ticketsState: MutableState<List<SupportTicket>>,
   private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Every call starts a separate coroutine, so quick repeated calls can run overlapping
        // loads.
        scope.launch { LoadTicketsTask(vm, loadingState, ticketsState, errorState).invoke(this) }
    }
}
