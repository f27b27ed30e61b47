/*
 * Builds the lazy-list body of a community screen: a header card and tab row, then content chosen
 * by the selected tab. The posts tab shows a composer for members, then this community's posts
 * newest first. The members tab shows join requests to admins only, then members sorted by role.
 * The settings tab shows a single settings item. Tab and state values are read each time the class
 * is invoked, so the list reflects their values at that moment.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.GlassCard
import ru.ralrarex.app.ui.theme.FmbColors

internal class CommunityScreenContent(private val isMember: Boolean, private val isAdmin: Boolean, private val community: Community, private val myRole: String?, private val meState: State<User?>, private val actionError: MutableState<String?>, private val scope: CoroutineScope, private val vm: AppViewModel, private val tab: MutableState<CommunityTab>, private val state: State<FullState?>, private val onOpenProfile: (String) -> Unit, private val onOpenPost: (String) -> Unit, private val roleTarget: MutableState<CommunityMember?>, private val removeTarget: MutableState<CommunityMember?>, private val onBack: () -> Unit) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope): Unit = lazyColumn.run {
        item { CommunityCardItem(community, myRole, isMember, meState, actionError, scope, vm)(this) }
        item { TabsItem(tab)(this) }
        // Any tab value not matched here falls to the else branch and adds nothing below the tabs.
        when (tab.value) {
            CommunityTab.POSTS -> {
                if (isMember) item { PostComposerItem(vm, community)(this) }
                // A null state gives an empty list, which shows the placeholder card; for example,
                // timestamps 5, 9, 7 are ordered 9, 7, 5.
                val posts = state.value?.posts.orEmpty().filter { it.communityId == community.id }.sortedWith(PostsNewestFirst())
                // The key and content type for each index are taken from the post at that index in
                // this same sorted list, so they match the item it renders.
                if (posts.isEmpty()) item { GlassCard { Text("Пока нет постов", color = FmbColors.textMuted) } } else items(posts.size, key = { PostIdSelector(posts[it]) }, contentType = { PostContentType(posts[it]) }) { CommunityPostItem(posts, onOpenProfile, state, meState, { p -> onOpenPost(p.id) }, scope, vm)(this, it) }
            }
            CommunityTab.MEMBERS -> {
                // Секция запросов — только админу и только если они есть.
                if (isAdmin && community.requests.isNotEmpty()) {
                    item { Text("ЗАПРОСЫ НА ВСТУПЛЕНИЕ", style = MaterialTheme.typography.labelSmall, color = FmbColors.accent, modifier = Modifier.padding(start = 4.dp, bottom = 6.dp)) }
                    // Each request is a plain user ID string, passed unchanged to the row.
                    items(community.requests, key = IdentityStringMapper, contentType = NullContentType) { userId -> CommunityRequestItem(userId, state, community, scope, actionError, vm) }
                }
                // The ascending role weight puts admins first, then moderators, then everyone
                // else. The sort is stable, so for example member, admin, moderator becomes admin,
                // moderator, member.
                val members = community.members.sortedWith(CommunityMemberRoleComparator())
                // The role and removal target states are handed to each row so that a row can
                // select a member for those actions.
                items(members.size, key = { MemberUserIdSelector(members[it]) }, contentType = { MemberNullContentType(members[it]) }) { CommunityMemberItem(members, state, onOpenProfile, isAdmin, community, roleTarget, removeTarget)(this, it) }
            }
            CommunityTab.SETTINGS -> item { CommunitySettingsItem(isAdmin, vm, community, onBack)(this) }
            else -> Unit
        }
    }
}
