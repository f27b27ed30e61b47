package ru.ralrarex.app.ui.screens

/**
 * Ignores postId; calling it changes no state.
 */
internal object FeedPostCardLambda5 : (String) -> Unit {
    override fun invoke(postId: String) {
    }
}
