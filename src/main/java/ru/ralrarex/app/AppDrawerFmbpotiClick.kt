/*
 * Drawer click callback that sends the "fmbpoti" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerFmbpotiClick(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate("fmbpoti")
    }
}
