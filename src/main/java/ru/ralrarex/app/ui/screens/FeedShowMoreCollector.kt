/*
 * Raises the shown post count by ten, capped at the list size, once an emitted index reaches three
 * below the current count.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import ru.ralrarex.app.data.Post

internal class FeedShowMoreCollector(
    private val filtered: List<Post>,
    private val visibleCountState: MutableState<Int>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value >= visibleCountState.value - 3 && visibleCountState.value < filtered.size) {
            // With a count of 20 out of 25 posts, index 17 passes, and the count becomes min(25,
            // 30) = 25.
            visibleCountState.value = minOf(filtered.size, visibleCountState.value + 10)
        }
    }
}
