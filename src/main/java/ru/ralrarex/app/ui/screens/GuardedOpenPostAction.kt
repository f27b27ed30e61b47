/*
 * Opens a post for signed-in users, first adding its id to the seen set; guests get the auth
 * prompt instead and the post is not marked seen.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Post

internal class GuardedOpenPostAction(
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val post: Post,
    private val onOpenPost: (String) -> Unit,
    private val seen: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        if (isGuest) {
            onNeedAuth()
        } else {
            seen.value = seen.value + post.id
            onOpenPost(post.id)
        }
    }
}
