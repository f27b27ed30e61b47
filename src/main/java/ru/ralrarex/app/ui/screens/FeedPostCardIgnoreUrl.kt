/*
 * A shared callback that takes a URL string and does nothing with it.
 */
package ru.ralrarex.app.ui.screens

internal object FeedPostCardIgnoreUrl : (String) -> Unit {
    override fun invoke(url: String) {
    }
}
