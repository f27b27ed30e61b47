/*
 * Builds the current user's join change for a community chosen by id and saves it through
 * AppViewModel on the given coroutine scope.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.User

internal class CommunityJoinHandler(
    private val me: User?,
    private val scope: CoroutineScope,
    private val stateDelegate: State<FullState?>,
    private val vm: AppViewModel,
) : (String) -> Unit {
    override fun invoke(communityId: String) {
        // The community is looked up in the state snapshot read when the callback runs.
        val state = stateDelegate.value
        val community = state?.communities?.firstOrNull { item ->
            item.id == communityId
        }
        val myId = me?.id
        // If the id matches no community or there is no user id, nothing happens.
        if (community != null && myId != null) {
            scope.launch {
                val now = System.currentTimeMillis()
                // Private communities get a join request, open ones add the member directly.
                val updated = if (community.privacy == "private") {
                    // distinct keeps one request per user, so requests [a] joined again by a stay
                    // [a].
                    community.copy(requests = (community.requests + myId).distinct())
                } else if (community.members.any { it.userId == myId }) {
                    // A member already listed is not added a second time.
                    community
                } else {
                    community.copy(
                        members = community.members + CommunityMember(
                            myId,
                            "member",
                            now,
                        ),
                    )
                }
                // The unchanged community is also saved when the user is already a member.
                vm.saveCommunity(updated)
            }
        }
    }
}
