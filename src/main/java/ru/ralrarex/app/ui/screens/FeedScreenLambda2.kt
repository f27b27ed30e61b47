package ru.ralrarex.app.ui.screens

/**
 * Does nothing when called and always returns Unit.
 */
internal object FeedScreenLambda2 : () -> Unit {
    override fun invoke() {
    }
}
