/*
 * Zero-argument callback that passes its stored link's key to onOpen.
 */
package ru.ralrarex.app.ui.screens

internal class NavLinkOpenAction(
    private val onOpen: (String) -> Unit,
    private val link: NavLink,
) : () -> Unit {
    override fun invoke() {
        onOpen(link.key)
    }
}
