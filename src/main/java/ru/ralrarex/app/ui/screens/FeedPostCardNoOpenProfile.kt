/*
 * A shared callback that takes an authorPubid string and ignores it.
 */
package ru.ralrarex.app.ui.screens

internal object FeedPostCardNoOpenProfile : (String) -> Unit {
    override fun invoke(authorPubid: String) {
    }
}
