/*
 * Shows a support screen that switches between a ticket list and one ticket's conversation,
 * depending on whether a selected ticket is held in state. Both views share the remembered state
 * declared at the top: the ticket list, the selected ticket, loading and sending flags, and one
 * error string. Every server call goes through the view model on a coroutine from the composition
 * scope. Each call either writes the returned ticket or list into that state or puts the failure
 * message into the shared error. The new-ticket dialog is drawn after both views, so it opens over
 * whichever one is showing.
 */
package ru.ralrarex.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportMessage
import ru.ralrarex.app.data.SupportTicket
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbError
import ru.ralrarex.app.ui.components.FmbLoading
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.components.FmbPanel
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.components.formatDateTime
import ru.ralrarex.app.ui.theme.FmbColors
import kotlinx.coroutines.launch

@Composable
fun SupportScreen(vm: AppViewModel, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The list starts empty and loading starts true, so the first frame shows the loading
    // indicator rather than the empty-state message.
    val tickets = remember { mutableStateOf<List<SupportTicket>>(emptyList()) }
    val selectedTicket = remember { mutableStateOf<SupportTicket?>(null) }
    val loading = remember { mutableStateOf(true) }
    // One error string serves both views. In the list view the error check comes before the
    // tickets, so an error left over from the conversation replaces the list until a reload
    // succeeds.
    val error = remember { mutableStateOf("") }
    val showNewTicket = remember { mutableStateOf(false) }
    val replyText = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }

    // The Unit key makes this run once, when the screen first enters composition. Recompositions
    // do not reload the list.
    LaunchedEffect(Unit) { loadTickets(vm, loading, tickets, error) }

    // The selected ticket is read once per composition, and the closures below capture this
    // snapshot, including its id and status.
    val t = selectedTicket.value
    if (t != null) {
        // Per-ticket state is reset whenever another ticket is opened
        val newMsg = remember(t.id) { mutableStateOf("") }
        // The message list is seeded only when the id changes. When the server returns an updated
        // copy of the same ticket, the key stays the same, so the success handlers below must
        // assign the new messages explicitly.
        val msgs = remember(t.id) { mutableStateOf(t.messages) }
        // Back from the conversation returns to the ticket list.
        BackHandler { selectedTicket.value = null }

        // Returns the launched Job. A blank or whitespace-only draft returns before the sending
        // flag is touched, so nothing is sent and the button stays enabled.
        fun sendMessage() = scope.launch {
            if (newMsg.value.isBlank()) return@launch
            // Disables the send button below while the request is in flight. The flag is cleared
            // after both success and failure.
            sending.value = true
            // The draft is cleared only on success, so after a failure the typed text stays in the
            // field for a retry.
            vm.sendSupportMessage(t.id, newMsg.value).onSuccess {
                selectedTicket.value = it
                msgs.value = it.messages
                newMsg.value = ""
                error.value = ""
            }.onFailure {
                // Falls back to a generic message when the exception carries none.
                error.value = it.message ?: "Ошибка"
            }
            sending.value = false
        }

        FmbBackground {
            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(FmbColors.panel)
                        .border(0.5.dp, FmbColors.border)
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(t.title, color = FmbColors.text, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                    // Any status other than exactly "closed", including an empty one, shows as
                    // open. The second argument is true in the same cases.
                    FmbBadge(if (t.status == "closed") "Закрыто" else "Открыто", t.status != "closed")
                }

                // The weight makes the message list take all the height between the header row and
                // the input row, which keeps the input pinned to the bottom.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    items(msgs.value) { msg ->
                        SupportBubble(msg)
                    }
                }

                if (error.value.isNotBlank()) {
                    Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 12.dp))
                }

                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(FmbColors.panel)
                        .border(1.dp, FmbColors.border)
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The field grows with multi-line input up to three lines, and longer text
                    // scrolls inside it.
                    OutlinedTextField(
                        value = newMsg.value,
                        onValueChange = { newMsg.value = it },
                        placeholder = { Text("Сообщение…") },
                        singleLine = false,
                        maxLines = 3,
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(6.dp))
                    FmbButton(
                        text = "Отправить",
                        enabled = !sending.value,
                        onClick = { sendMessage() }
                    )
                }

                // This button does not check the sending flag, so it can run while a message send
                // is still in flight.
                FmbButton(
                    text = if (t.status == "closed") "Переоткрыть" else "Закрыть обращение",
                    onClick = {
                        scope.launch {
                            // This toggles between the two states. Any status other than "closed"
                            // counts as open, so it is closed; a closed one is reopened.
                            vm.closeTicket(t.id, reopen = t.status == "closed").onSuccess {
                                // Replacing the selected ticket redraws the header badge and this
                                // button's label with the new status.
                                selectedTicket.value = it
                                msgs.value = it.messages
                                // Reloads the list so it shows the new status when the user goes
                                // back. The loading flag only affects the list view, so the
                                // conversation stays on screen.
                                loadTickets(vm, loading, tickets, error)
                            }.onFailure {
                                error.value = it.message ?: "Ошибка"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                )
            }
        }
    } else {
        FmbBackground {
            Column(modifier = Modifier.fillMaxSize()) {
                FmbPageHeader(
                    eyebrow = "ПОДДЕРЖКА",
                    title = "Обращения, ответы команды и закрытые тикеты."
                )

                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    FmbButton(
                        text = "+ Создать обращение",
                        onClick = { showNewTicket.value = true },
                    )
                }

                Spacer(Modifier.height(6.dp))

                // The order sets the priority: loading, then error, then empty, then the list. For
                // example, with a non-blank error and three tickets loaded, the error view is
                // shown instead of the tickets.
                when {
                    loading.value -> FmbLoading("Загрузка обращений…")
                    // Retry goes through the same loader, which clears the error only when the
                    // reload succeeds.
                    error.value.isNotBlank() -> FmbError(error.value, onRetry = { scope.launch { loadTickets(vm, loading, tickets, error) } })
                    tickets.value.isEmpty() -> FmbEmpty("Обращений пока нет", "Создать обращение", onAction = { showNewTicket.value = true })
                    else -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            items(tickets.value) { ticket ->
                                FmbPanel(modifier = Modifier.fillMaxWidth()) {
                                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                        Text(ticket.title, color = FmbColors.text, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                                        FmbBadge(
                                            if (ticket.status == "closed") "Закрыто" else "Открыто",
                                            ticket.status != "closed"
                                        )
                                    }
                                    Spacer(Modifier.height(4.dp))
                                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                        Text("Обновлено: ${formatDateTime(ticket.updated_at)}", color = FmbColors.muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                                        // Opening fetches the full ticket by id instead of using
                                        // the list item. A successful fetch sets the selection,
                                        // and the screen recomposes into the conversation view.
                                        TextButton(onClick = { scope.launch { openTicket(vm, selectedTicket, error, ticket.id) } }) {
                                            Text("Открыть", color = FmbColors.accent)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // New ticket dialog
    if (showNewTicket.value) {
        // The dialog closes before the request starts. A failure therefore shows up as the list's
        // error view rather than inside the dialog.
        CreateTicketDialog(
            onDismiss = { showNewTicket.value = false },
            onCreate = { title, category, description ->
                showNewTicket.value = false
                scope.launch {
                    vm.createTicket(title, category, description).onSuccess {
                        // Only a successful creation reloads the list, so the new ticket appears
                        // after that reload.
                        loadTickets(vm, loading, tickets, error)
                    }.onFailure {
                        error.value = it.message ?: "Ошибка"
                    }
                }
            }
        )
    }
}

/**
 * The error parameter is contravariant, so it accepts a MutableState of String or of any
 * supertype. The loading flag is set at the start and cleared after both outcomes.
 */
internal suspend fun loadTickets(
    vm: AppViewModel,
    loading: MutableState<Boolean>,
    tickets: MutableState<List<SupportTicket>>,
    error: MutableState<in String>,
) {
    loading.value = true
    vm.loadTickets().onSuccess {
        // The list is replaced and the error cleared only on success. After a failure, the
        // previously loaded tickets stay in state.
        tickets.value = it
        error.value = ""
    }.onFailure {
        error.value = it.message ?: "Ошибка"
    }
    loading.value = false
}

/**
 * Unlike the list loader, this does not touch the loading flag. On failure the selection is left
 * unchanged, so the screen stays on the list and shows the error.
 */
internal suspend fun openTicket(
    vm: AppViewModel,
    selectedTicket: MutableState<SupportTicket?>,
    error: MutableState<in String>,
    id: String,
) {
    vm.loadTicket(id).onSuccess {
        selectedTicket.value = it
        error.value = ""
    }.onFailure {
        error.value = it.message ?: "Ошибка"
    }
}

@Composable
internal fun SupportBubble(message: SupportMessage) {
    // Both flags are integers, and only the value 1 counts as set. Any other value is treated as a
    // user message.
    val isAdmin = message.is_admin == 1
    val isSystem = message.is_system == 1
    // Support replies are aligned to the start and all other messages to the end. Being a system
    // message changes only the text color, not the side.
    val arrangement = if (isAdmin) Arrangement.Start else Arrangement.End
    val bubbleBg = if (isAdmin) FmbColors.panel else FmbColors.accentSoft
    val borderColor = if (isAdmin) FmbColors.border else FmbColors.borderHover

    Row(
        horizontalArrangement = arrangement,
        modifier = Modifier.fillMaxWidth()
    ) {
        // The bubble takes 84% of the row width. The leftover 16% gap appears on the side opposite
        // the alignment.
        Column(
            modifier = Modifier.fillMaxWidth(0.84f)
                .background(bubbleBg)
                .border(1.dp, borderColor)
                .padding(9.dp)
        ) {
            if (isAdmin) {
                Text("Поддержка", color = FmbColors.accent, style = MaterialTheme.typography.labelSmall)
            }
            Text(message.text, color = if (isSystem) FmbColors.muted else FmbColors.text,
                style = MaterialTheme.typography.bodyMedium)
            Text(formatDateTime(message.timestamp), color = FmbColors.dim,
                style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * The dialog's fields live in remember inside the dialog. They are discarded when the dialog
 * leaves composition, so each opening starts with empty text and the "general" category.
 */
@Composable
private fun CreateTicketDialog(onDismiss: () -> Unit, onCreate: (String, String, String) -> Unit) {
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("general") }
    val error = remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = FmbColors.panel,
        title = { Text("Новое обращение", color = FmbColors.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                FmbTextField(title.value, { title.value = it }, "Тема")
                FmbTextField(description.value, { description.value = it }, "Описание (минимум 10 символов)",
                    singleLine = false, minLines = 4)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The three keys act as a single-choice selector. Exactly one key matches the
                    // category at any time, and that key is what the dialog holds as the category,
                    // while the label is only displayed.
                    listOf("general" to "ОБЩЕЕ", "bug" to "ОШИБКА", "account" to "АККАУНТ").forEach { (key, label) ->
                        Text(
                            label,
                            color = if (category.value == key) FmbColors.accent else FmbColors.muted,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.border(1.dp, if (category.value == key) FmbColors.accent else FmbColors.borderStrong)
                                .clickable { category.value = key }
                                .padding(horizontal = 7.dp, vertical = 5.dp)
                        )
                    }
                }
                // Shows the dialog's own error string whenever it is non-blank.
                if (error.value.isNotBlank()) {
                    Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            // Title of 3+ and description of 10+ characters, both trimmed, as the server requires.
            TextButton(onClick = CreateTicketDialogSubmit(onCreate, title, error, description, category)) { Text("Создать", color = FmbColors.accent) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена", color = FmbColors.muted) }
        }
    )
}
