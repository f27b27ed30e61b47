/*
 * Shows a Compose dialog where the user picks a connection mode and types a local server address,
 * then checks it or saves it through ServerManager. The dialog keeps its own remembered state
 * (input text, busy flag, status text and colour, found list), while activeUrl, mode and localUrl
 * are read from ServerManager flows. Each action sets busy, launches a coroutine on the
 * composition scope and clears busy when the server answers, so buttons and dismissal are disabled
 * meanwhile. Saving goes through applyServerSettings, which writes the address and mode first,
 * then resolves, and calls onApplied only on success.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.ServerManager
import ru.ralrarex.app.data.ServerMode
import ru.ralrarex.app.ui.theme.FmbColors

/** Адрес сервера без схемы и завершающего слэша. */
fun shortServerAddress(url: String): String =
    url.trim().removePrefix("https://").removePrefix("http://").trimEnd('/')

/** Диалог выбора сервера. */
@Composable
fun ServerSettingsDialog(vm: AppViewModel, onDismiss: () -> Unit, onApplied: () -> Unit = {}) {
    val server = vm.server
    val active by server.activeUrl.collectAsState()
    // The State object itself is kept, not only its delegated value, so applyServerSettings reads
    // the mode current when its coroutine runs rather than one captured at composition.
    val modeState = server.mode.collectAsState()
    val mode by modeState
    val local by server.localUrl.collectAsState()
    val scope = rememberCoroutineScope()
    // Поле хранит адрес без схемы.
    val input = remember { mutableStateOf(shortServerAddress(local)) }
    val busy = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val statusOk = remember { mutableStateOf(true) }
    // Filled only by checkAddress and emptied by the reset link; drives the «НАЙДЕНО В СЕТИ»
    // block.
    val found = remember { mutableStateOf(listOf<String>()) }

    // Hands the dialog's state holders to the helper so its coroutine can update busy, status and
    // statusOk directly.
    fun apply() = applyServerSettings(scope, busy, status, server, onApplied, input, modeState, statusOk)

    // Runs two checks on the same address, LOCAL then PUBLIC, one after the other; the PUBLIC
    // check runs even when the LOCAL one succeeds.
    fun checkAddress() {
        if (busy.value) return
        val address = shortServerAddress(input.value)
            .trim()
            .removePrefix("https://")
            .removePrefix("http://")
            .trimEnd('/')
        // busy is set before the launch, so a second tap hits the guard above until the coroutine
        // finishes.
        busy.value = true
        statusOk.value = true
        status.value = "Проверяю сервер…"
        scope.launch {
            val localFound = server.checkUrl(address, ServerMode.LOCAL)
            val publicFound = server.checkUrl(address, ServerMode.PUBLIC)
            // found holds at most one entry: the first non-null result of the LOCAL check, then
            // the PUBLIC check, passed through normalizeAddress. If both checks return null, the list
            // is empty and the «НАЙДЕНО В СЕТИ» block is hidden.
            found.value = listOf(localFound, publicFound).firstNotNullOfOrNull { it?.let(ServerManager.Companion::normalizeAddress) }?.let { listOf(it) }.orEmpty()
            busy.value = false
            // Read back from found, so the status line shows the normalized address, not the raw
            // checkUrl result.
            val resolved = found.value.firstOrNull()
            if (resolved != null) {
                statusOk.value = true
                status.value = "Сервер: ${shortServerAddress(resolved)}"
            } else {
                statusOk.value = false
                status.value = "Адрес не ответил как GoFMB. Проверь IP и что backend запущен."
            }
        }
    }

    // Checks the typed address in LOCAL mode only and leaves found untouched, unlike checkAddress.
    fun checkInput() {
        if (busy.value) return
        busy.value = true
        statusOk.value = true
        status.value = "Проверяю сервер…"
        scope.launch {
            val resolved = server.checkUrl(shortServerAddress(input.value), ServerMode.LOCAL)
            busy.value = false
            if (resolved != null) {
                statusOk.value = true
                status.value = "Сервер: ${shortServerAddress(resolved)}"
            } else {
                statusOk.value = false
                status.value = "Адрес не ответил как GoFMB. Проверь IP и что backend запущен."
            }
        }
    }

    // Dismissal by back or outside tap is ignored while busy, so the dialog stays open until the
    // running check clears the flag.
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        confirmButton = {
            TextButton(onClick = { apply() }, enabled = !busy.value) {
                Text(if (busy.value) "…" else "Подключиться",
                    color = FmbColors.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            Row {
                TextButton(onClick = { checkAddress() }, enabled = !busy.value) {
                    Text("Проверить", color = FmbColors.muted)
                }
                Spacer(Modifier.width(2.dp))
                // Cancel calls onDismiss without saving; any mode already picked with the chips
                // stays set in ServerManager.
                TextButton(onClick = onDismiss, enabled = !busy.value) {
                    Text("Отмена", color = FmbColors.muted)
                }
            }
        },
        title = { Text("Сервер", fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Bold) },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 430.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(9.dp),
            ) {
                Text(
                    "Сейчас: ${shortServerAddress(active)}",
                    color = FmbColors.green,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    "Внутри Wi-Fi, где установлен сервер, выбирай «Локально» или «Авто» и укажи адрес сервера.",
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Режим подключения.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each chip calls setMode at once, so the mode changes in ServerManager before
                    // «Подключиться» is pressed; the selection follows the mode flow.
                    FmbChip("Авто", mode == ServerMode.AUTO, onClick = { server.setMode(ServerMode.AUTO) })
                    FmbChip("Интернет", mode == ServerMode.PUBLIC, onClick = { server.setMode(ServerMode.PUBLIC) })
                    FmbChip("Локально", mode == ServerMode.LOCAL, onClick = { server.setMode(ServerMode.LOCAL) })
                }

                // Any edit clears the status text, so a result from an earlier check is not shown
                // next to a different address.
                FmbTextField(
                    value = input.value,
                    onValueChange = {
                        input.value = it
                        status.value = ""
                    },
                    label = "Локальный адрес",
                )
                Text(
                    "Например: 192.168.1.10, 192.168.1.10:8080 или fmb.local. Схему http:// можно не писать.",
                    color = FmbColors.dim,
                    style = MaterialTheme.typography.labelSmall,
                )

                // While busy only this line shows; the status set at the start of a check stays
                // hidden by the condition below until busy clears.
                if (busy.value) {
                    Text("Проверяю…", color = FmbColors.accent, style = MaterialTheme.typography.bodySmall)
                }

                // Colour follows statusOk: green for a found or connected server, red for a failed
                // check.
                if (status.value.isNotBlank() && !busy.value) {
                    Text(
                        status.value,
                        color = if (statusOk.value) FmbColors.green else FmbColors.red,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                if (found.value.isNotEmpty()) {
                    Text("НАЙДЕНО В СЕТИ", color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
                    found.value.forEach { foundUrl ->
                        Text(
                            shortServerAddress(foundUrl),
                            color = FmbColors.accent,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.clickable {
                                // Tapping a found address only fills the field; nothing is saved
                                // until «Подключиться» runs applyServerSettings.
                                input.value = shortServerAddress(foundUrl)
                                status.value = "Адрес подставлен. Нажми «Подключиться»."
                            }.padding(vertical = 5.dp),
                        )
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Проверить адрес",
                        color = FmbColors.accent,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier
                            .clickable { checkInput() }
                            .padding(vertical = 6.dp),
                    )
                    Spacer(Modifier.width(16.dp))
                    // The reset link appears only when a local address is stored.
                    if (local.isNotBlank()) {
                        Text(
                            "Сбросить",
                            color = FmbColors.muted,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier
                                .clickable {
                                    if (busy.value) return@clickable
                                    // Reset saves an empty local address and switches to AUTO at
                                    // once, with no check, then clears the field and the found
                                    // list.
                                    server.saveLocal("")
                                    server.setMode(ServerMode.AUTO)
                                    input.value = ""
                                    status.value = "Локальный адрес сброшен."
                                    found.value = emptyList()
                                }
                                .padding(vertical = 6.dp),
                        )
                    }
                }
            }
        },
        containerColor = FmbColors.panel,
    )
}

/** Сохраняет адрес и режим из диалога и сразу проверяет соединение. */
internal fun applyServerSettings(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    server: ServerManager,
    onApplied: () -> Unit,
    input: MutableState<String>,
    mode: State<ServerMode>,
    statusOk: MutableState<Boolean>,
) {
    // Same guard as the dialog's checks: a tap while a save or check is running does nothing.
    if (busy.value) return
    busy.value = true
    status.value = "Проверяю соединение…"
    scope.launch {
        // Сохраняем и сразу проверяем соединение.
        server.saveLocal(input.value)
        server.setMode(mode.value)
        val resolved = server.resolve()
        busy.value = false
        if (resolved != null) {
            statusOk.value = true
            status.value = "Подключено: ${shortServerAddress(resolved)}"
            // Called only when resolve returns an address; the dialog itself is not closed here,
            // that is left to the caller's callback.
            onApplied()
        } else {
            statusOk.value = false
            // The message is chosen by the mode at this moment: LOCAL gets the Wi-Fi hint, AUTO
            // and PUBLIC get the internet one.
            status.value = if (mode.value == ServerMode.LOCAL)
                "Локальный сервер не отвечает. Проверь адрес и Wi-Fi."
            else
                "Серверы недоступны. Проверь интернет и адрес."
        }
    }
}
