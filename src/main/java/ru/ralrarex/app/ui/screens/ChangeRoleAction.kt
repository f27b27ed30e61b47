/*
 * Click handler that gives one community member a new role. It clears the pending role target,
 * rewrites the member list and passes the updated community copy to saveCommunity.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember

internal class ChangeRoleAction(private val community: Community, private val roleTarget: MutableState<CommunityMember?>, private val target: CommunityMember, private val role: String, private val scope: CoroutineScope, private val actionError: MutableState<String?>, private val vm: AppViewModel) : () -> Unit {
    override fun invoke(): Unit {
        roleTarget.value = null
        // Новая роль только у выбранного участника, остальные без изменений.
        val members = community.members.map { if (it.userId == target.userId) it.copy(role = role) else it }
        // The community is copied, not edited. If no userId matches, an unchanged list is still
        // saved. Example: target B with role "admin" turns [A, B] into [A, B(admin)].
        saveCommunity(scope, actionError, vm, community.copy(members = members))
    }

}
