/*
 * Click handler that passes member.userId to onOpenProfile. Because it is private, only this file
 * can use it.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.CommunityMember

private class OpenProfileAction(private val onOpenProfile: (String) -> Unit,
                                private val member: CommunityMember) : () -> Unit {
  override fun invoke() { onOpenProfile(member.userId) }
}
