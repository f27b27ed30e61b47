/*
 * Renders one feed row. For the post at the given index, it derives membership, author, expansion
 * and settings from the shared states and the view model. It then builds the per-post action
 * handlers and passes all of them to FeedPostCard. The State values are read inside this
 * composable call, so changes to them recompose the row. Every handler except the image and video
 * openers is rebuilt on each composition.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User

class PostItemContent(
    private val items: List<Post>,
    private val vm: AppViewModel,
    private val stateDelegate: State<FullState?>,
    private val me: User?,
    private val scope: CoroutineScope,
    private val userDelegate: State<User?>,
    private val expandedDelegate: MutableState<Set<String>>,
    private val onOpenPost: (String) -> Unit,
    private val seenDelegate: MutableState<Set<String>>,
    private val onOpenProfile: (String) -> Unit,
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val sharePostDelegate: MutableState<Post?>,
    private val viewerDelegate: MutableState<String?>,
    private val playerUrlDelegate: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within the list captured at construction.
        val post = items[index]
        val communityId = post.communityId
        // Posts outside a community count as joined; otherwise the current user must be a member
        val isMember = if (communityId != null && !communityId.isBlank()) {
            // A missing state, community or member list yields false.
            stateDelegate.value?.communities
                ?.firstOrNull { it.id == post.communityId }
                ?.members?.any { it.userId == me?.id } ?: false
        } else true
        val joinCommunity = CommunityJoinHandler(me, scope, stateDelegate, vm)
        val authorUser = stateDelegate.value?.user(post.authorId)
        val currentUser = userDelegate.value
        val compactFeed = vm.settings.compactFeed
        // Expansion is kept by post id in a set held outside the row, so it is not lost when the
        // row is recomposed.
        val expanded = expandedDelegate.value.contains(post.id)
        val onToggleExpanded = ExpandToggle(post, expandedDelegate)
        val openPost = OpenPost(post, onOpenPost, seenDelegate)
        val openProfile = ProfileOpener(me, onOpenProfile)
        // Each of these handlers receives the post together with isGuest and onNeedAuth.
        val onVote = LikeAction(isGuest, onNeedAuth, scope, vm, post)
        val onSave = RepostAction(isGuest, onNeedAuth, scope, vm, post)
        val onComments = GuardedOpenPostAction(isGuest, onNeedAuth, post, onOpenPost, seenDelegate)
        val onShare = ShareAction(isGuest, onNeedAuth, post, sharePostDelegate)

        // remember without keys keeps the first handler created in this composition slot across
        // recompositions.
        val onOpenImage = remember { ViewerUpdater(viewerDelegate) }

        // Same remembering as the viewer handler, in its own slot.
        val onOpenVideo = remember { PlayerUrlUpdater(playerUrlDelegate) }

        FeedPostCard(
            post,
            isMember,
            joinCommunity,
            authorUser,
            currentUser,
            compactFeed,
            expanded,
            onToggleExpanded,
            openPost,
            openProfile,
            onVote,
            onSave,
            onComments,
            onShare,
            onOpenImage,
            onOpenVideo,
            autoMedia = vm.settings.autoMedia,
        )
    }
}
