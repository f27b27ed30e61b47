/*
 * Bundles the dialog's shared states and server manager into one no-argument callback that
 * forwards them all to applyServerSettings.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.data.ServerManager
import ru.ralrarex.app.data.ServerMode

internal class ApplyServerSettingsAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val server: ServerManager,
    private val onApplied: () -> Unit,
    private val input: MutableState<String>,
    private val mode: State<ServerMode>,
    private val statusOk: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Several arguments share a type, such as busy and statusOk or status and input, so
        // swapping them here would still compile.
        applyServerSettings(scope, busy, status, server, onApplied, input, mode, statusOk)
    }
}
