/*
 * Records every filtered post as known, clears the new-post counter, marks the chosen mode as
 * applied, and then scrolls the list back to the top.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.Post

suspend fun resetFeed(
    filtered: List<Post>,
    listState: LazyListState,
    knownIds: MutableState<Set<String>>,
    newPostsCount: MutableState<Int>,
    mode: MutableState<String>,
    appliedMode: MutableState<String>,
) {
    knownIds.value = filtered.map { it.id }.toSet()
    newPostsCount.value = 0
    appliedMode.value = mode.value
    listState.scrollToItem(0)
}
