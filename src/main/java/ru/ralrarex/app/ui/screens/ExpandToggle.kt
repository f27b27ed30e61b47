/*
 * Toggles one post's id in the shared set of expanded post ids, so calling it twice restores the
 * set.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Post

internal class ExpandToggle(
    private val post: Post,
    private val expanded: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        expanded.value =
            if (expanded.value.contains(post.id)) {
                expanded.value - post.id
            } else {
                expanded.value + post.id
            }
    }
}
