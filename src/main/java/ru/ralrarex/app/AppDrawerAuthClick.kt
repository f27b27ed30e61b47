/*
 * Drawer click callback that sends the "auth" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerAuthClick(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigate("auth")
    }
}
