/*
 * Wraps the shared leave function as a plain () -> Unit callback. Each call passes the role value
 * captured at construction together with the community, user state, error state, scope and view
 * model.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.User

internal class LeaveCommunityAction(
    private val myRole: String?,
    private val community: Community,
    private val meState: State<User?>,
    private val actionErrorState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        leave(myRole, community, meState, actionErrorState, scope, vm)
    }
}
