/*
 * Approves a pending join request: it builds a copy of the community with the user appended to
 * members and removed from requests, then hands that copy to saveCommunity.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember

internal class ApproveRequestAction(
    private val community: Community,
    private val userId: String,
    private val scope: CoroutineScope,
    private val actionError: MutableState<String?>,
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        // The new entry gets role "member" and the current time in milliseconds.
        val newMembers = community.members + CommunityMember(userId, "member", System.currentTimeMillis())
        val newRequests = community.requests.filterNot { it == userId }
        saveCommunity(scope, actionError, vm, community.copy(members = newMembers, requests = newRequests))
    }
}
