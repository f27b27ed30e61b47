/*
 * Composable that shows a search field over a scrollable list of dialog targets to forward
 * messages to. Typing writes straight into forwardQuery. The caller supplies targets, and nothing
 * here filters it, so any narrowing by the query has to happen before this composable receives the
 * list. Each row is built by DialogItemRow, which gets the forward queue, busy flag, selection
 * states, error state and view model this composable receives.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
internal fun ChatScreenColumnContent(
    forwardQuery: MutableState<String>,
    targets: List<DialogItem>,
    forwardBusy: MutableState<Boolean>,
    scope: CoroutineScope,
    forwardQueue: MutableState<List<Message>>,
    state: State<FullState>,
    vm: AppViewModel,
    selectedIds: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>,
    error: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = forwardQuery.value,
            onValueChange = remember(forwardQuery) { { query: String -> forwardQuery.value = query } },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodySmall,
            placeholder = FeedScreenLabels.chatSearchPlaceholder,
            singleLine = true,
            shape = RoundedCornerShape(0.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = FmbColors.text,
                unfocusedTextColor = FmbColors.text,
                focusedContainerColor = FmbColors.panel2,
                unfocusedContainerColor = FmbColors.panel2,
                cursorColor = FmbColors.accent,
                focusedBorderColor = FmbColors.accent,
                unfocusedBorderColor = FmbColors.borderStrong,
            ),
        )
        // The height is capped at 320 dp, so a long target list scrolls inside the column instead
        // of stretching it.
        LazyColumn(Modifier.heightIn(max = 320.dp)) {
            items(
                count = targets.size,
                key = { index -> DialogKeySelector(targets[index]) },
                contentType = { _ -> null },
            ) { index ->
                DialogItemRow(targets, forwardBusy, scope, forwardQueue, state, vm, selectedIds, selectionMode, error)(this, index)
            }
        }
    }
}
