/*
 * Fills a lazy list in a fixed order: header, actions, stats and likes rows, then the target's
 * shared files if there are any, then a posts header followed by either an empty-state row or one
 * card per post. An instance is passed as a LazyListScope receiver function, so each call rebuilds
 * the item list from the captured values. Shared files are read from the current FullState when
 * invoke runs and filtered by author id. Post authors and the current user are read inside each
 * item lambda, so they follow later state changes. Like toggles are launched in the supplied
 * coroutine scope.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalUriHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.resolveUrl

// LazyColumn content of the profile screen.
internal class ProfileScreenLazyContent(
    private val posts: List<Post>,
    private val target: User,
    private val premiumActive: Long?,
    private val vipActive: Long?,
    private val isMe: Boolean,
    private val meDelegate: State<User?>,
    private val showEditDelegate: MutableState<Boolean>,
    private val onOpenSettings: () -> Unit,
    private val showEmailDelegate: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val followErrorDelegate: MutableState<String>,
    private val vm: AppViewModel,
    private val onOpenMessages: (String) -> Unit,
    private val followers: Int,
    private val showFollowersDelegate: MutableState<Boolean>,
    private val showFollowingDelegate: MutableState<Boolean>,
    private val likes: Int,
    private val stateDelegate: State<FullState?>,
    private val onOpenProfile: (String) -> Unit,
    private val onOpenPost: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { ProfileHeaderItem(target, premiumActive, vipActive, isMe, meDelegate) }
        // ProfileActionsItem is built and then invoked with the item scope (this) as its argument,
        // unlike the neighbouring items.
        lazyColumn.item { ProfileActionsItem(isMe, target, showEditDelegate, onOpenSettings, showEmailDelegate, meDelegate, scope, followErrorDelegate, vm, onOpenMessages)(this) }
        lazyColumn.item { ProfileStatsItem(posts, followers, target, showFollowersDelegate, showFollowingDelegate) }
        lazyColumn.item { ProfileLikesItem(likes, target, meDelegate) }

        // A null state gives an empty list, so the files section is skipped; for example, three
        // files of which one has target.id as author give one row.
        val sharedFiles = stateDelegate.value?.sharedFiles.orEmpty().filter { it.authorId == target.id }
        if (sharedFiles.isNotEmpty()) {
            lazyColumn.item { ProfileFilesHeaderItem(sharedFiles) }
            // Only the first five of the author's files are listed
            lazyColumn.items(sharedFiles.take(5), key = ::sharedFileId) { file ->
                val uriHandler = LocalUriHandler.current
                // Blank URLs leave the card inert; other URLs pass through resolveUrl before
                // opening.
                SharedFileCard(file, onOpen = { if (file.url.isNotBlank()) uriHandler.openUri(resolveUrl(file.url)) })
            }
        }

        lazyColumn.item { ProfilePostsHeaderItem(posts) }
        if (posts.isEmpty()) {
            lazyColumn.item(content = ProfileScreenEmptyPostsContent)
        } else {
            // Post ids are used as item keys, so they must be unique within posts.
            lazyColumn.items(posts, key = { it.id }) { post ->
                FeedPostCard(
                    post = post,
                    author = stateDelegate.value?.user(post.authorId),
                    currentUser = meDelegate.value,
                    onOpenPost = { onOpenPost(post.id) },
                    onOpenProfile = onOpenProfile,
                    onToggleLike = { scope.launch { vm.toggleLike(post.id) } },
                    onOpenComments = { onOpenPost(post.id) },
                )
            }
        }
    }
}
