/*
 * When invoked, writes its member into the shared roleTarget state, so Compose readers of that
 * state recompose with it.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.CommunityMember

internal class ShowRoleDialogAction(private val member: CommunityMember, private val roleTarget: MutableState<CommunityMember?>) : () -> Unit {
  override fun invoke() { roleTarget.value = member }
}
