package ru.ralrarex.app

/**
 * Sends the fixed route "settings" and touches no other state.
 */
internal class AppDrawerSettingsClick(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigate("settings")
    }
}
