/*
 * Draws a bordered panel row of three equal-width counters: posts, followers and accounts the
 * target follows. The followers and following cells pass ProfileStat a lambda that sets the
 * caller-owned showFollowers or showFollowing flag to true. Neither flag is ever reset here, so
 * clearing it is up to the caller.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun LazyItemScope.ProfileStatsItem(
    posts: List<Post>,
    followers: Int,
    target: User,
    showFollowers: MutableState<Boolean>,
    showFollowing: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(0.5.dp, FmbColors.border)
            .background(FmbColors.panel),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The post count is the size of the given list, so it counts only the posts passed in.
        ProfileStat("ПОСТЫ", posts.size.toString(), Modifier.weight(1f))
        ProfileStat("ПОДПИСЧИКИ", followers.toString(), Modifier.weight(1f)) { showFollowers.value = true }
        // Following is counted from the target user's own following collection, while followers
        // arrives as a separate number.
        ProfileStat("ПОДПИСКИ", target.following.size.toString(), Modifier.weight(1f)) { showFollowing.value = true }
    }
}
