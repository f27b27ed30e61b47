/*
 * A stateless singleton no-argument callback; invoking it does nothing at all.
 */
package ru.ralrarex.app.ui.screens

internal object MessageBubbleDismissAction : () -> Unit {
    override fun invoke() {}
}
