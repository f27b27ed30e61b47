/*
 * Rejects a pending join request: it removes the user from the community's requests, leaves
 * members unchanged, and hands the copy to saveCommunity.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community

internal class RejectRequestAction(
    private val community: Community,
    private val userId: String,
    private val scope: CoroutineScope,
    private val actionError: MutableState<String?>,
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        // Every matching entry is dropped, and an id that is not present leaves the list
        // unchanged.
        val newRequests = community.requests.filterNot { it == userId }
        saveCommunity(scope, actionError, vm, community.copy(requests = newRequests))
    }
}
