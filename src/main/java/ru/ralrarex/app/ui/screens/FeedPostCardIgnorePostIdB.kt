/*
 * A second callback that takes a post id string and discards it.
 */
package ru.ralrarex.app.ui.screens

internal object FeedPostCardIgnorePostIdB : (String) -> Unit {
    override fun invoke(postId: String) {
    }
}
