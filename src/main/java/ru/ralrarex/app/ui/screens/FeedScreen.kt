/*
 * Shows the post list with its mode chips, paging, new-post count, pull to refresh, sharing to
 * chats and full-screen media. Posts come from the view model's state. They are filtered by mode
 * and the seen set, sorted by PostsNewestFirst and cut to visibleCount. Three LaunchedEffects keep
 * the known ids, the mode reset and the page size in step with that filtered list. PostItemContent
 * gets the share, viewer and player holders; when one of them becomes non-null, its dialog at the
 * end of the screen opens, and the matching close object sets it back to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbChip
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbLoading
import ru.ralrarex.app.ui.theme.FmbColors

/** Feed modes: key and chip label. "following" shows the authors the user follows. */
private val FEED_MODES = listOf("all" to "Все", "following" to "Подписки")

/**
 * The feed, the app's start destination: mode chips, posts newest first (12 at once, 10 more near
 * the end), a "new posts" chip that jumps back to the top, pull to refresh, and the settings for
 * hiding opened posts, the compact card and auto media. Rows are PostItemContent; sharing to a chat
 * goes through FeedTargetsContent; photos and videos open full screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedScreen(
    vm: AppViewModel,
    isGuest: Boolean,
    onOpenPost: (String) -> Unit,
    onCreatePost: () -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onNeedAuth: () -> Unit,
) {
    // Passed on as State to PostItemContent. The share dialog here reads its value when it is
    // composed.
    val stateDelegate = vm.state.collectAsState()
    val userDelegate = vm.currentUser.collectAsState()
    // Read once per composition, so me is this pass's value, while userDelegate goes on to
    // PostItemContent as the live holder.
    val me = userDelegate.value
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Mode and opened posts survive a trip to a post and back.
    val mode = rememberSaveable { mutableStateOf("all") }
    // The mode the list was last reset for. Both values come back equal after a restore, which
    // lets the mode effect tell a real switch from a return to the screen.
    val appliedMode = rememberSaveable { mutableStateOf("all") }
    // Filtering reads this set only when the hideSeenPosts setting is on; otherwise it changes
    // nothing in the list.
    val seen = rememberSaveable { mutableStateOf(emptySet<String>()) }
    // The first page size comes from VisibleCountInitializer. It is saved, so returning to the
    // screen does not shrink the list back.
    val visibleCount = rememberSaveable(init = VisibleCountInitializer)
    val expanded = remember { mutableStateOf(emptySet<String>()) }
    // Not saved: after recreation it starts empty, so the next list becomes the known set again
    // and no post counts as new.
    val knownIds = remember { mutableStateOf(emptySet<String>()) }
    val newPostsCount = remember { mutableStateOf(0) }
    val sharePost = remember { mutableStateOf<Post?>(null) }
    val shareQuery = remember { mutableStateOf("") }
    val viewer = remember { mutableStateOf<String?>(null) }
    val playerUrl = remember { mutableStateOf<String?>(null) }
    // Delegated var, so the refresh coroutine below can set it directly. It is true while
    // refreshFeed runs.
    var refreshing by remember { mutableStateOf(false) }

    val hideSeen = vm.settings.hideSeenPosts
    val posts = stateDelegate.value?.posts.orEmpty()
    // Recomputed only when one of its keys changes. In "following" mode with a user who follows
    // a1, only posts by a1 remain. With me null nothing remains, because the == true check fails.
    // When hiding is on, any id in seen is also dropped.
    val filtered = remember(posts, mode.value, me, hideSeen, seen.value) {
        posts.filter { p ->
            (mode.value != "following" || me?.following?.contains(p.authorId) == true) && !(hideSeen && p.id in seen.value)
        }.sortedWith(PostsNewestFirst())
    }
    // take does not fail when visibleCount exceeds the list; for example, 12 taken from 5 filtered
    // posts gives all 5.
    val shown = filtered.take(visibleCount.value)

    // The first list shown is the known set; after that every unknown post counts as new.
    LaunchedEffect(filtered) {
        // For example, a first list {p1, p2} becomes the known set, and a later list {p3, p1, p2}
        // gives 1 new. The count is recomputed from the whole list each time, not added to, so a
        // post that leaves the list stops counting.
        if (knownIds.value.isEmpty()) knownIds.value = filtered.map { it.id }.toSet()
        else newPostsCount.value = filtered.count { it.id !in knownIds.value }
    }
    // Another mode starts at the top with its own posts as the known set.
    LaunchedEffect(mode.value) {
        // Only a mode that differs from the last applied one reaches resetFeed, which gets the
        // filtered list, the scroll state, both count holders and both mode holders.
        if (mode.value != appliedMode.value) resetFeed(filtered, listState, knownIds, newPostsCount, mode, appliedMode)
    }
    // Near the end of what is shown, 10 more posts are added.
    LaunchedEffect(listState, filtered) {
        // snapshotFlow emits the last visible index whenever it changes. The effect restarts when
        // filtered changes, so the collector is replaced together with the list it was built with.
        snapshotFlow(FeedLastVisibleIndex(listState)).collect(FeedShowMoreCollector(filtered, visibleCount))
    }

    FmbBackground {
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = {
                scope.launch {
                    // The launch runs these steps in order, so the spinner stays on until
                    // refreshFeed returns.
                    refreshing = true
                    refreshFeed(vm)
                    refreshing = false
                }
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(
                Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The first list item holds the compose, search and settings row, so it scrolls
                // away with the posts.
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        FmbButton("Написать пост", onCreatePost, Modifier.weight(1f), icon = Icons.Default.Edit, small = true)
                        IconButton(onClick = onSearch) { Icon(Icons.Default.Search, "Поиск", tint = FmbColors.muted) }
                        IconButton(onClick = onSettings) { Icon(Icons.Default.Settings, "Настройки", tint = FmbColors.muted) }
                    }
                }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Keys are the mode keys, so each chip keeps its identity. Guest status
                        // and onNeedAuth go to ChipItemContent along with the mode holder.
                        items(
                            FEED_MODES.size,
                            key = ChipKeyAt({ it.first }, FEED_MODES),
                            contentType = ChipContentTypeAt({ null }, FEED_MODES)
                        ) { index -> ChipItemContent(FEED_MODES, isGuest, onNeedAuth, mode)(this, index) }
                    }
                }
                // Loading shows while state is null. The empty text shows only when state has
                // loaded and no post passes the filter; the empty shown list under it then adds no
                // rows.
                if (stateDelegate.value == null) item { FmbLoading() }
                else if (filtered.isEmpty()) item { FmbEmpty("Постов пока нет") }
                // Only the first visibleCount posts become rows. Keys are post ids, so the lazy
                // list keeps its scroll position by post when newer posts appear above.
                items(
                    shown.size,
                    key = FeedScreenItemKey({ (it as Post).id }, shown),
                    contentType = FeedScreenItemContentType({ null }, shown)
                ) { index ->
                    PostItemContent(
                        shown, vm, stateDelegate, me, scope, userDelegate, expanded, onOpenPost, seen,
                        onOpenProfile, isGuest, onNeedAuth, sharePost, viewer, playerUrl
                    )(this, index)
                }
            }
            // The chip floats over the list at the top of the refresh box. A tap makes the same
            // resetFeed call as a mode change, with the current filtered list.
            if (newPostsCount.value > 0) {
                FmbChip("Новые посты: ${newPostsCount.value}", true, Modifier.align(Alignment.TopCenter).padding(top = 8.dp)) {
                    scope.launch { resetFeed(filtered, listState, knownIds, newPostsCount, mode, appliedMode) }
                }
            }
        }
    }

    // Share to a chat: the user's dialogs, narrowed by the search text; a tap sends the post.
    sharePost.value?.let { post ->
        val query = shareQuery.value.trim()
        // Dialogs are built from the current state for the signed-in id, or for an empty id when
        // signed out. For example, the query "ann" keeps titles containing Ann in any case, and a
        // blank query keeps all dialogs.
        val targets = stateDelegate.value?.let { buildDialogs(it, me?.id.orEmpty()) }.orEmpty()
            .filter { query.isEmpty() || it.title.contains(query, ignoreCase = true) }
        // Both dismissing and the close button go through FeedShareDismiss, which is given only
        // sharePost, so shareQuery keeps its typed text.
        AlertDialog(
            onDismissRequest = FeedShareDismiss(sharePost),
            confirmButton = { TextButton(onClick = FeedShareDismiss(sharePost), content = FeedScreenLabels.closeLabel) },
            title = FeedScreenLabels.shareToChatTitle,
            text = {
                Column {
                    OutlinedTextField(
                        shareQuery.value, FeedShareQueryChange(shareQuery), Modifier.fillMaxWidth(),
                        placeholder = FeedScreenLabels.chatSearchPlaceholder, singleLine = true
                    )
                    Spacer(Modifier.height(8.dp))
                    // The height is capped at 320dp, so a long list of chats scrolls inside the
                    // dialog instead of growing it.
                    LazyColumn(Modifier.heightIn(max = 320.dp)) { FeedTargetsContent(targets, scope, sharePost, vm, post)(this) }
                }
            },
            containerColor = FmbColors.panel,
        )
    }
    // Each full-screen viewer shows while its holder has a url. Its close object is given only
    // that holder.
    viewer.value?.let { ImageViewerDialog(it, ViewerClose(viewer)) }
    playerUrl.value?.let { VideoPlayerDialog(it, PlayerUrlClose(playerUrl)) }
}
