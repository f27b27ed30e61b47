/*
 * Fills a lazy list with group members. Invoked with a LazyListScope, it adds one item per user in
 * the given order, each a row of avatar, name and presence text. The me state is read as each row
 * composes, to mark the current user's own row and to pass the current id to presenceText.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.presenceText
import ru.ralrarex.app.ui.theme.FmbColors

/** One row per group member: avatar, name (mine marked) and presence. */
internal class GroupMemberRows(
    private val users: List<User>,
    private val me: State<User>,
) : (LazyListScope) -> Unit {
    override fun invoke(list: LazyListScope) {
        // Keys are user ids, so each id must appear only once in users. The key keeps a row's
        // state with its user when the list changes order.
        list.items(users, key = { it.id }) { user ->
            Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                FmbAvatar(user, user.username, 28)
                Spacer(Modifier.width(8.dp))
                // The own row is found by comparing ids, not names, so a member who shares the
                // username is not marked.
                Text(
                    if (user.id == me.value.id) "${user.username} (вы)" else user.username,
                    color = FmbColors.text,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                Text(presenceText(user, me.value.id), color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
