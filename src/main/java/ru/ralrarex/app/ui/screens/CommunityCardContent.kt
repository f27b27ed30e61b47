/*
 * Draws a community page header and picks one membership control from the signed-in user's state.
 * The controls are built as LeaveCommunityAction and JoinCommunityAction, each given the
 * community, the user state, the shared actionError and the scope. actionError is read at the end,
 * so any message those actions store there shows under the controls.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/**
 * Community page header: initials, name, badges, description and the membership button. A member
 * may leave, a requester may withdraw the request, anyone else signed in joins an open community or
 * asks to join a private one.
 */
@Composable
internal fun CommunityCardContent(community: Community, myRole: String?, isMember: Boolean, me: State<User?>, actionError: MutableState<String?>, scope: CoroutineScope, vm: AppViewModel) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(52.dp).background(FmbColors.accent), contentAlignment = Alignment.Center) {
            // The initials use a fixed dark colour rather than a theme colour, set against the
            // accent fill.
            Text(communityInitials(community.name), color = Color(0xFF08080C), fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the width left after the 52 dp box and the 12 dp
        // spacer.
        Column(Modifier.weight(1f)) {
            Text(community.name, color = FmbColors.text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // Any privacy value other than "private" is labelled as public.
                FmbBadge(if (community.privacy == "private") "Приватное" else "Публичное")
                // The count is members.size, so pending requests are not included.
                FmbBadge("${community.members.size} участн.")
                // The role badge appears only when the caller found a role for this user.
                if (myRole != null) FmbBadge(roleLabel(myRole), accent = true)
            }
        }
    }
    if (community.description.isNotBlank()) {
        Text(community.description, color = FmbColors.muted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 10.dp))
    }
    val myId = me.value?.id
    val buttonModifier = Modifier.fillMaxWidth().padding(top = 12.dp)
    // Branches are checked in order. A signed-out user gets no control, and a member gets the
    // leave button even if their id is also in requests.
    when {
        myId == null -> Unit
        isMember -> FmbButton("Покинуть", LeaveCommunityAction(myRole, community, me, actionError, scope, vm), buttonModifier, outlined = true)
        // This branch uses the same leave action as members. Whether it edits members or requests
        // depends on the myRole passed in.
        myId in community.requests -> {
            Text("Заявка отправлена, ждёт решения администратора", color = FmbColors.muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 12.dp))
            FmbButton("Отозвать заявку", LeaveCommunityAction(myRole, community, me, actionError, scope, vm), buttonModifier, outlined = true)
        }
        else -> FmbButton(if (community.privacy == "private") "Подать заявку" else "Вступить", JoinCommunityAction(community, me, scope, actionError, vm), buttonModifier)
    }
    // A null error shows nothing. A stored message stays until a later action replaces or clears
    // it.
    actionError.value?.let { Text(it, color = FmbColors.red, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp)) }
}
