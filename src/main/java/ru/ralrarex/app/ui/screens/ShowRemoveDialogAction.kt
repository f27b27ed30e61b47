/*
 * When invoked, writes its member into the shared removeTarget state, so Compose readers of that
 * state recompose with it.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.CommunityMember

internal class ShowRemoveDialogAction(private val member: CommunityMember, private val removeTarget: MutableState<CommunityMember?>) : () -> Unit {
  override fun invoke() { removeTarget.value = member }
}
