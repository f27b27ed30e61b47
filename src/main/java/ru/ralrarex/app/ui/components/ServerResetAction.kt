/*
 * A function value that resets server selection to automatic mode, clearing local server data and
 * the shared input, status and found states.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.ServerManager
import ru.ralrarex.app.data.ServerMode

internal class ServerResetAction(
    private val server: ServerManager,
    private val busy: MutableState<Boolean>,
    private val input: MutableState<String>,
    private val status: MutableState<String>,
    private val found: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() = reset()

    private fun reset() {
        // A call while busy is true changes nothing.
        if (busy.value) return
        input.value = ""
        server.clearLocal()
        server.setMode(ServerMode.AUTO)
        status.value = ""
        found.value = emptyList()
    }
}
