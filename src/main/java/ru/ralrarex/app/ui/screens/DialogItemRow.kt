/*
 * Renders one entry of a lazy list of dialogs as a clickable row with an avatar and a single-line
 * title. The class holds the shared Compose state holders and coroutine scope. On each composition
 * it wraps them, together with the dialog at the given index, in a ForwardToDialogAction used as
 * the click handler. Taps are ignored while forwardBusy is true.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.theme.FmbColors

// One row of the forward target list; tapping it forwards the queued messages to that dialog.
class DialogItemRow(
    private val items: List<DialogItem>,
    private val forwardBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val forwardQueue: androidx.compose.runtime.MutableState<List<Message>>,
    private val state: State<FullState>,
    private val vm: AppViewModel,
    private val selectedIds: androidx.compose.runtime.MutableState<Set<String>>,
    private val selectionMode: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws, so the caller has to size
        // the list from this same items list.
        val it = items[index]
        // A fresh action is built on every recomposition and receives the State holders
        // themselves, not their current values; enabled reads forwardBusy.value here, so the row
        // recomposes whenever that flag flips.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(enabled = !forwardBusy.value, onClick = ForwardToDialogAction(it, scope, forwardQueue, forwardBusy, state, vm, selectedIds, selectionMode, error)).padding(vertical = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title doubles as the avatar's name, and size is passed as a plain number rather
            // than dp.
            FmbAvatar(user = it.user, name = it.title, size = 30)
            Spacer(Modifier.width(9.dp))

            // maxLines = 1 with ellipsis keeps every row one line tall, however long the title.
            Text(text = it.title, color = FmbColors.text, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
