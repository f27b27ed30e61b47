/*
 * Drawer click callback that runs the supplied logout action instead of navigating to a route.
 */
package ru.ralrarex.app

internal class AppDrawerLogoutClick(
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onLogout()
    }
}
