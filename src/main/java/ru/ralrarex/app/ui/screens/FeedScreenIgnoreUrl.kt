/*
 * A shared callback that accepts a URL string and ignores it.
 */
package ru.ralrarex.app.ui.screens

internal object FeedScreenIgnoreUrl : (String) -> Unit {
    override fun invoke(url: String) {
    }
}
