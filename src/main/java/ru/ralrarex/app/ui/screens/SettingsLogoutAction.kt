/*
 * Wraps a logout callback as a function object, so each call runs onLogout once.
 */
package ru.ralrarex.app.ui.screens

internal class SettingsLogoutAction(
    private val onLogout: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onLogout()
    }
}
