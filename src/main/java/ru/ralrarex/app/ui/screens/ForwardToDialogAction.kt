/*
 * Click handler bound to one dialog, holding the shared scope, queue, busy flag, selection and
 * error state. When invoked, it hands all of that to forwardTo along with the dialog's peerId.
 */
package ru.ralrarex.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message

internal class ForwardToDialogAction(
    private val dialog: DialogItem,
    private val scope: CoroutineScope,
    private val forwardQueue: androidx.compose.runtime.MutableState<List<Message>>,
    private val forwardBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val state: androidx.compose.runtime.State<FullState>,
    private val vm: AppViewModel,
    private val selectedIds: androidx.compose.runtime.MutableState<Set<String>>,
    private val selectionMode: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Of the dialog, only peerId is passed on; the other values go through unchanged, in the
        // order forwardTo takes them.
        forwardTo(scope, forwardQueue, forwardBusy, state, vm, selectedIds, selectionMode, error, dialog.peerId)
    }
}
