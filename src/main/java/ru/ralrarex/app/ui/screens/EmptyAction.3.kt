package ru.ralrarex.app.ui.screens

/**
 * A shared callback that does nothing when invoked.
 */
private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
