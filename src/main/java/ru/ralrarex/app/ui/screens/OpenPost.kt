package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Post

internal class OpenPost(
    private val post: Post,
    private val onOpenPost: (String) -> Unit,
    private val seen: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // The post is marked seen before onOpenPost runs.
        seen.value = seen.value + post.id
        onOpenPost(post.id)
    }
}
