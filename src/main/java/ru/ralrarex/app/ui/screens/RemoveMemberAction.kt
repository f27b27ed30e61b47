/*
 * Builds the click handler that removes one member from a community and saves the result through
 * saveCommunity.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember

internal fun RemoveMemberAction(
    community: Community,
    removeTarget: MutableState<CommunityMember?>,
    memberToRemove: CommunityMember,
    scope: CoroutineScope,
    actionError: MutableState<String?>,
    vm: AppViewModel
): () -> Unit {
    return {
        // The target is cleared before saveCommunity is called, so it is reset whatever the save
        // does.
        removeTarget.value = null
        // filter drops every entry with that userId, duplicates included. If none matches, the
        // unchanged list is still saved.
        saveCommunity(
            scope, actionError, vm, community.copy(members = community.members.filter { it.userId != memberToRemove.userId })
        )
    }
}
