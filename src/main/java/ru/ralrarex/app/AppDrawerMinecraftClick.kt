/*
 * Drawer click callback that sends the "minecraft" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerMinecraftClick(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate("minecraft")
    }
}
