package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User

/**
 * Draws one feed row: picks the post at the given index and hands FeedPostCard its state and
 * callbacks.
 */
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
    private val viewerDelegate: MutableState<Pair<Int, String>?>,
    private val playerUrlDelegate: MutableState<String?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller passed no flags for itemScope, the composer is asked whether it changed.
        if (changed and 14 == 0) {
            dirty = changed or (if (composer.changed(itemScope)) 4 else 2)
        }
        if (changed and 112 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip recomposition when neither the scope nor the index changed
        if (dirty and 731 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // The index must lie within items; one past the end throws.
            val post = items[index]
            composer.startReplaceableGroup(-330284057)
            val communityId = post.communityId
            // Posts outside a community count as joined; otherwise the current user must be a member
            val isMember = if (communityId != null && !communityId.isBlank()) {
                // A missing state, community or member list all count as not a member.
                stateDelegate.value?.communities
                    ?.firstOrNull { it.id == post.communityId }
                    ?.members?.any { it.userId == me?.id } ?: false
            } else true
            // These action objects are built anew on every recomposition of the row, unlike the
            // two remembered handlers below.
            val joinCommunity = MentionAction(me, scope, stateDelegate, vm)
            val authorUser = stateDelegate.value?.user(post.authorId)
            val currentUser = userDelegate.value
            val compactFeed = vm.settings.compactFeed
            val expanded = expandedDelegate.value.contains(post.id)
            val onToggleExpanded = ToggleExpanded(post, expandedDelegate)
            val openPost = OpenPost(post, onOpenPost, seenDelegate)
            val openProfile = OpenProfile(me, onOpenProfile)
            val onVote = VoteAction(isGuest, onNeedAuth, scope, vm, post)
            val onSave = SaveAction(isGuest, onNeedAuth, scope, vm, post)
            val onComments = OpenPostGuarded(isGuest, onNeedAuth, post, onOpenPost, seenDelegate)
            val onShare = ShareAction(isGuest, onNeedAuth, post, sharePostDelegate)

            // Created once per row and remembered, so FeedPostCard gets the same handler instance
            // on each recomposition.
            composer.startReplaceableGroup(543630701)
            var viewerHandler = composer.rememberedValue()
            if (viewerHandler == Composer.Empty) {
                viewerHandler = ViewerChangeHandler(viewerDelegate)
                composer.updateRememberedValue(viewerHandler)
            }
            val onOpenImage = viewerHandler as ViewerChangeHandler
            composer.endReplaceableGroup()

            // Same remembering as the viewer handler, in its own group so the two remembered slots
            // stay apart.
            composer.startReplaceableGroup(543632720)
            var playerHandler = composer.rememberedValue()
            if (playerHandler == Composer.Empty) {
                playerHandler = PlayerUrlChangeHandler(playerUrlDelegate)
                composer.updateRememberedValue(playerHandler)
            }
            val onOpenVideo = playerHandler as PlayerUrlChangeHandler
            composer.endReplaceableGroup()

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
                composer,
                36872,
                221184,
                0
            )
            // Closes the group opened before the membership check; it must pair with that start
            // before the trace ends.
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
