/*
 * Another shared zero-argument callback with an empty body.
 */
package ru.ralrarex.app.ui.screens

internal object FeedScreenEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
