/*
 * Draws the community at a given index as a CommunityCard with the current user's role in it, and
 * passes its id to onOpenCommunity on click.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.User

internal class CommunitiesAllItemContent(
    private val items: List<Community>,
    private val me: State<User?>,
    private val onOpenCommunity: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(i: Int) {
        val c = items[i]
        // When no member's userId matches the current user's id, member is null and the card gets
        // no role.
        val member = c.members.firstOrNull { it.userId == me.value?.id }
        CommunityCard(c, member?.role) { onOpenCommunity(c.id) }
    }
}
