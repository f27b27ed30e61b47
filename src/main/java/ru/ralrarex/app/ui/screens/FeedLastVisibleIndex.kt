/*
 * Gives the index of the last visible list item, or 0 when none is laid out.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

internal class FeedLastVisibleIndex(private val listState: LazyListState) : () -> Int {
    override fun invoke(): Int = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
}
