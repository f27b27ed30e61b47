/*
 * Drawer click callback that sends the "market" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerMarketClick(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate("market")
    }
}
