package ru.ralrarex.app.ui.screens

/**
 * Ignores the url; calling it has no effect.
 */
internal object FeedPostCardLambda1 : (String) -> Unit {
    override fun invoke(url: String) {
    }
}
