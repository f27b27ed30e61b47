/*
 * Shows one community per list index as a CommunityCard, with the role of the current user, and
 * reports a click by the community's id.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.User

internal class CommunitiesItemContent(
    private val items: List<Community>,
    private val me: State<User?>,
    private val onOpenCommunity: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(i: Int) {
        val c = items[i]
        // A null current user or no matching entry in members leaves member null, so the card gets
        // a null role.
        val member = c.members.firstOrNull { it.userId == me.value?.id }
        CommunityCard(c, member?.role) { onOpenCommunity(c.id) }
    }
}
