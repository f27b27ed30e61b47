/*
 * Drawer click callback that sends the "messages" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerMessagesClick(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigate("messages")
    }
}
