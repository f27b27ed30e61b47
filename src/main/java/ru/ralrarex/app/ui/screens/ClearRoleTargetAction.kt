/*
 * Callable that resets the shared role-target state to null whenever it is invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.CommunityMember

internal class ClearRoleTargetAction(private val roleTarget: MutableState<CommunityMember?>) : () -> Unit {
    override fun invoke(): Unit {
        roleTarget.value = null
    }

}
