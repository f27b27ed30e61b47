/*
 * Renders one pending join request as a row. The requesting user is resolved from the current full
 * state, and the accept and reject buttons are wired to action objects that receive the same
 * community, user ID, scope, error state and view model.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.theme.FmbColors

// Строка запроса на вступление: аватар, имя и кнопки решения.
@Composable
internal fun CommunityRequestItem(userId: String, state: State<FullState?>, community: Community, scope: CoroutineScope, actionError: MutableState<String?>, vm: AppViewModel) {
    // This is null when the state has not loaded or has no user for this ID; the avatar and name
    // below then fall back to the raw ID.
    val user = state.value?.user(userId)
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        FmbAvatar(user = user, name = userId, size = 34)
        Spacer(Modifier.width(9.dp))
        // The weight takes all the width left after the avatar and spacer, which pushes both
        // buttons to the end of the row.
        Text(user?.username ?: userId, Modifier.weight(1f), color = FmbColors.text, style = MaterialTheme.typography.bodyMedium)
        // Accept adds the member, reject only drops the request. Success clears any earlier error;
        // a failure shows its message.
        TextButton(onClick = ApproveRequestAction(community, userId, scope, actionError, vm)) { Text("Принять") }
        // Both actions write to the same error state, so whichever result arrives last is the one
        // shown.
        TextButton(onClick = RejectRequestAction(community, userId, scope, actionError, vm)) { Text("Отклонить") }
    }
}
