/*
 * Draws one row of a lazy member list: the index the list passes in picks a member, whose user
 * record is looked up in the current full state for the avatar and name. The name opens the
 * profile. The role badge and, for admins, the role and remove buttons sit after it. The buttons
 * open no dialogs themselves: each click handler is built from the member plus a mutable target
 * holder that the caller owns and shares across all rows.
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.theme.FmbColors

/** Row for one community member; admins get role and remove actions for everyone but the owner. */
class CommunityMemberItem(
    private val items: List<CommunityMember>,
    private val stateDelegate: State<FullState?>,
    private val onOpenProfile: (String) -> Unit,
    private val isAdmin: Boolean,
    private val community: Community,
    private val roleTargetDelegate: MutableState<CommunityMember?>,
    private val removeTargetDelegate: MutableState<CommunityMember?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, so the list's item count has to come from the same list.
        val m = items[index]
        // Null when the state is not loaded yet or holds no such user; the avatar and name below
        // fall back to the raw userId.
        val u = stateDelegate.value?.user(m.userId)
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FmbAvatar(u, m.userId, 36)
            Spacer(Modifier.width(9.dp))
            // Example: a member with no known username shows its userId as the name.
            val resolvedusernameUserId = u?.username ?: m.userId
            // weight(1f) takes the leftover width, so a long name is cut to one line with an
            // ellipsis and the badge and buttons stay visible.
            Text(
                text = resolvedusernameUserId,
                modifier = Modifier.weight(1f).clickable { onOpenProfile(m.userId) },
                color = FmbColors.text, style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            FmbBadge(roleLabel(m.role), m.role == "admin")
            // isAdmin is the same for every row, and the owner row never gets the buttons, not
            // even for admins.
            if (isAdmin && m.userId != community.ownerId) {
                TextButton(ShowRoleDialogAction(m, roleTargetDelegate)) { Text("Роль") }
                TextButton(ShowRemoveDialogAction(m, removeTargetDelegate)) { Text("Удалить") }
            }
        }
    }
}
