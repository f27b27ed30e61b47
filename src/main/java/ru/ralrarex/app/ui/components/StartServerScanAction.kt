/*
 * Scans the local network through the server manager while holding the shared busy flag. It then
 * publishes the found list, fills the address field if it is blank, and sets the status text and
 * ok flag.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.ServerManager

internal class StartServerScanAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val found: MutableState<List<String>>,
    private val server: ServerManager,
    private val input: MutableState<String>,
    private val statusOk: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (busy.value) return
        busy.value = true
        status.value = "Сканирую локальную сеть…"
        // Clears the old results so stale addresses are not shown while the new scan runs.
        found.value = emptyList()
        scope.launch {
            val list = server.discover()
            busy.value = false
            found.value = list
            // Prefill the address field with the first discovered server if it is still empty
            if (list.isNotEmpty() && input.value.isBlank()) {
                input.value = shortServerAddress(list.first())
            }
            // Success means at least one server was found; three results, for example, set ok to
            // true and put 3 in the message.
            statusOk.value = list.isNotEmpty()
            status.value =
                if (list.isEmpty()) "Сервер не найден. Введи адрес вручную."
                else "Найдено: ${list.size}. Выбери адрес ниже."
        }
    }
}
