/*
 * Drawer click callback that sends the "communities" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerCommunitiesClick(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigate("communities")
    }
}
