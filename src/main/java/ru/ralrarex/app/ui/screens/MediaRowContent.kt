/*
 * Fills a lazy row with one MediaItemCell per attached item, with the count taken from the current
 * media list size.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.MediaItem

internal class MediaRowContent(private val mediaState: MutableState<List<MediaItem>>) : Function1<LazyListScope, Unit> {
    override fun invoke(rowScope: LazyListScope) { rowScope.items(mediaState.value.size, itemContent = MediaItemCell(mediaState).content) }
}
