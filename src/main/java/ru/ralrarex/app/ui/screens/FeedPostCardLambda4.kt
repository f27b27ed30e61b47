package ru.ralrarex.app.ui.screens

/**
 * Does nothing when called and always returns Unit.
 */
internal object FeedPostCardLambda4 : () -> Unit {
    override fun invoke() {
    }
}
