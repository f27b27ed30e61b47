/*
 * Drawer click callback that sends the "navigation" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerNavigationClick(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigate("navigation")
    }
}
