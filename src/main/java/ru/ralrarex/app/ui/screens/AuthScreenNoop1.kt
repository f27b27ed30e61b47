package ru.ralrarex.app.ui.screens

/**
 * Callback that does nothing; a singleton, so all uses share one instance.
 */
internal object AuthScreenNoop1 : () -> Unit {
    override fun invoke() {}
}
