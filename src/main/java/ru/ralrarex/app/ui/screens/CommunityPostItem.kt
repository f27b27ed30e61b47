/*
 * Draws one post of a lazy list as a feed card, with the author looked up in the current full
 * state and the signed-in user passed in. Like and share run the view model's toggles in
 * coroutines on the given scope. Tapping the post and tapping comment both open it.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User

class CommunityPostItem(
    private val items: List<Post>,
    private val onOpenProfile: (String) -> Unit,
    private val stateDelegate: State<FullState?>,
    private val meDelegate: State<User?>,
    private val onOpenPost: (Post) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val vm: AppViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items.
        val post = items[index]
        FeedPostCard(
            post = post, authorUser = stateDelegate.value?.user(post.authorId),
            me = meDelegate.value, onOpenProfile = onOpenProfile,
            onPostClick = { onOpenPost(post) },
            onLike = {
                coroutineScope.launch { vm.toggleLike(post.id) }
            }, onShare = {
                coroutineScope.launch { vm.toggleRepost(post.id) }
            }, onComment = { onOpenPost(post) },
        )
    }
}
