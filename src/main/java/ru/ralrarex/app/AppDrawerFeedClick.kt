/*
 * Drawer click callback that sends the "feed" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerFeedClick(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigate("feed")
    }
}
