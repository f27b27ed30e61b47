/*
 * Shows one community, looked up by id in the view model's state, or a loading or not-found
 * fallback when it is not available. It derives the viewer's role from the member list, and admin
 * rights from that role or from ownership. It passes these, with the tab, the error holder and the
 * two dialog-target holders, to CommunityScreenContent, which fills the list. A non-null target
 * opens its dialog here. Role changes and removals run through ChangeRoleAction and
 * RemoveMemberAction with the shared scope and actionError, and the Clear*Action objects set a
 * target back to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbLoading
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Community page: header, tabs and the tab's section (CommunityScreenContent), plus the dialogs
 * for a member's new role and for removing a member. The owner and members with role "admin"
 * manage the community.
 */
@Composable
fun CommunityScreen(vm: AppViewModel, communityId: String, onBack: () -> Unit, onOpenPost: (String) -> Unit, onOpenProfile: (String) -> Unit) {
    val state = vm.state.collectAsState()
    val me = vm.currentUser.collectAsState()
    val scope = rememberCoroutineScope()
    val tab = remember { mutableStateOf(CommunityTab.POSTS) }
    val actionError = remember { mutableStateOf<String?>(null) }
    val roleTarget = remember { mutableStateOf<CommunityMember?>(null) }
    val removeTarget = remember { mutableStateOf<CommunityMember?>(null) }
    // Null both while state is still loading and when the id is not in the list. The branch below
    // tells the two cases apart by state.value.
    val community = state.value?.communities?.firstOrNull { it.id == communityId }
    FmbBackground {
        if (community == null) {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                FmbPageHeader(title = "СООБЩЕСТВО")
                // A null state means data has not arrived yet, so a spinner shows. A loaded state
                // without this id shows "not found" with a way back.
                if (state.value == null) FmbLoading() else FmbEmpty("Сообщество не найдено", "Назад", onBack)
            }
            // Returns from the FmbBackground content lambda only, so nothing below, including both
            // dialogs, is composed without a community.
            return@FmbBackground
        }
        // Null when the viewer is signed out or not among the members. For example, viewer id u1
        // with a member entry of role "moderator" gives "moderator", and any non-null role counts
        // as membership in the call below.
        val myRole = community.members.firstOrNull { it.userId == me.value?.id }?.role
        // Owner rights require a signed-in viewer, and role "admin" also counts. A moderator or
        // member who is not the owner gets no admin rights here.
        val isAdmin = myRole == "admin" || (me.value != null && community.ownerId == me.value?.id)
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = CommunityScreenContent(myRole != null, isAdmin, community, myRole, me, actionError, scope, vm, tab, state, onOpenProfile, onOpenPost, roleTarget, removeTarget, onBack),
        )
        // The dialog opens whenever a member is set as the role target. Both dismissing and
        // cancelling clear it through ClearRoleTargetAction.
        roleTarget.value?.let { target ->
            AlertDialog(
                onDismissRequest = ClearRoleTargetAction(roleTarget),
                confirmButton = {
                    Column {
                        // Every role is offered, including the member's current one, which is only
                        // shown in the accent color, not disabled.
                        listOf("admin", "moderator", "member").forEach { role ->
                            TextButton(ChangeRoleAction(community, roleTarget, target, role, scope, actionError, vm)) {
                                Text(roleLabel(role), color = if (role == target.role) FmbColors.accent else FmbColors.text)
                            }
                        }
                    }
                },
                dismissButton = { TextButton(ClearRoleTargetAction(roleTarget)) { Text("ОТМЕНА") } },
                title = { Text("Роль: ${vm.user(target.userId)?.username ?: target.userId}") },
                containerColor = FmbColors.panel,
            )
        }
        // The confirm action is given target as captured at composition, so it still holds the
        // member after removeTarget is cleared.
        removeTarget.value?.let { target ->
            AlertDialog(
                onDismissRequest = ClearRemoveTargetAction(removeTarget),
                confirmButton = { TextButton(RemoveMemberAction(community, removeTarget, target, scope, actionError, vm)) { Text("УДАЛИТЬ", color = FmbColors.red) } },
                dismissButton = { TextButton(ClearRemoveTargetAction(removeTarget)) { Text("ОТМЕНА") } },
                title = { Text("Удалить участника?") },
                text = { Text(vm.user(target.userId)?.username ?: target.userId) },
                containerColor = FmbColors.panel,
            )
        }
    }
}
