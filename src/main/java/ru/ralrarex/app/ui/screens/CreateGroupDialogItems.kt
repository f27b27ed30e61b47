package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.User

/**
 * Emits one item per candidate. Keys from CreateGroupUserKey must be unique, because the lazy
 * list rejects duplicate keys.
 */
internal class CreateGroupDialogItems(
    private val candidates: List<User>,
    private val selected: MutableState<Set<String>>,
) : (LazyListScope) -> Unit {
    override operator fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // Key and content type are looked up by index in the candidate list
            items(
                count = candidates.size,
                key = { index -> CreateGroupUserKey(candidates[index]) },
                contentType = { index -> CreateGroupItemsNullContentType(candidates[index]) },
                itemContent = { index -> CreateGroupDialogItemContent(candidates, selected)(this, index) },
            )
        }
    }
}
