/*
 * Closes the share prompt by setting the shared post state back to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Post

internal class FeedShareDismiss(private val sharePostState: MutableState<Post?>) : () -> Unit {
    override fun invoke() {
        sharePostState.value = null
    }
}
