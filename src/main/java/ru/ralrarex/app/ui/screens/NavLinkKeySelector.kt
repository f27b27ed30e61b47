/*
 * Returns a link's key, for use wherever a NavLink needs an identity.
 */
package ru.ralrarex.app.ui.screens

internal class NavLinkKeySelector : (NavLink) -> Any? {
    override fun invoke(link: NavLink): Any? {
        return link.key
    }
}
