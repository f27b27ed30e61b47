package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.User

/**
 * Same fields and the same join call as JoinCommunityAction. meState is passed as a State, not as
 * its current value.
 */
internal class JoinCommunityActionB(
    private val community: Community,
    private val meState: State<User?>,
    private val scope: CoroutineScope,
    private val actionErrorState: MutableState<String?>,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        join(community, meState, scope, actionErrorState, vm)
    }
}
