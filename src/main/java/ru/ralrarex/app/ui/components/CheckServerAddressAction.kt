/*
 * Tests whether the typed address answers. It holds the shared busy flag during the test, then
 * reports the result through the status text and the ok flag.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.ServerManager

internal class CheckServerAddressAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val input: MutableState<String>,
    private val status: MutableState<String>,
    private val server: ServerManager,
    private val statusOk: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Returns at once while busy is set, so a second request cannot overlap one already
        // running.
        if (busy.value) return
        busy.value = true
        status.value = "Проверяю ${shortServerAddress(input.value)}…"
        scope.launch {
            // Input is read again inside the coroutine, so the address tested is whatever the
            // field holds when the coroutine runs.
            val ok = server.testAddress(input.value)
            busy.value = false
            statusOk.value = ok
            status.value = if (ok) "Адрес отвечает" else "Адрес не отвечает"
        }
    }
}
