/*
 * Creates a support ticket through the view model, then refreshes the ticket list held in Compose
 * state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportTicket

/**
 * Создание тикета и обновление списка тикетов
 */
internal suspend fun submitSupportTicket(
    vm: AppViewModel,
    title: String,
    category: String,
    description: String,
    loading: MutableState<Boolean>,
    tickets: MutableState<List<SupportTicket>>,
    error: MutableState<String?>
) {
    // Reload only after success; on failure tickets stay untouched and error gets the message, or
    // fallback text when it is null.
    vm.createTicket(title, category, description)
        .onSuccess { loadTickets(vm, loading, tickets, error) }
        .onFailure { error.value = it.message ?: "Ошибка" }
}
