/*
 * Stores the post in the shared share state for signed-in users; for guests only the auth prompt
 * callback runs and the state is untouched.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Post

internal class ShareAction(
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val post: Post,
    private val sharePost: MutableState<Post?>,
) : () -> Unit {
    override fun invoke() {
        if (isGuest) {
            onNeedAuth()
        } else {
            sharePost.value = post
        }
    }
}
