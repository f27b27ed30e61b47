package ru.ralrarex.app

/**
 * Sends the fixed route "support" and touches no other state.
 */
internal class AppDrawerSupportClick(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigate("support")
    }
}
