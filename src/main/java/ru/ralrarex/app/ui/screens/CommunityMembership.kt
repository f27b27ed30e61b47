package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.User

/**
 * Saves the whole community copy. Success clears actionError, a failure shows its message.
 */
internal fun saveCommunity(scope: CoroutineScope, actionError: MutableState<String?>, vm: AppViewModel, community: Community) {
    scope.launch {
        actionError.value = vm.saveCommunity(community).exceptionOrNull()?.let { it.message ?: "Ошибка" }
    }
}

/**
 * Joins an open community at once; for a private one it only files a request (once per user).
 * Nothing happens while no user is signed in.
 */
internal fun join(community: Community, meState: State<User?>, scope: CoroutineScope, actionError: MutableState<String?>, vm: AppViewModel) {
    val myId = meState.value?.id ?: return
    val updated = if (community.privacy == "private") {
        community.copy(requests = (community.requests + myId).distinct())
    } else {
        community.copy(members = community.members + CommunityMember(myId, "member", System.currentTimeMillis()))
    }
    saveCommunity(scope, actionError, vm, updated)
}

/**
 * A member (myRole set) leaves the member list; a requester (myRole null) withdraws the request.
 */
internal fun leave(myRole: String?, community: Community, meState: State<User?>, actionError: MutableState<String?>, scope: CoroutineScope, vm: AppViewModel) {
    val myId = meState.value?.id ?: return
    val updated = if (myRole != null) {
        community.copy(members = community.members.filter { it.userId != myId })
    } else {
        community.copy(requests = community.requests.filter { it != myId })
    }
    saveCommunity(scope, actionError, vm, updated)
}
