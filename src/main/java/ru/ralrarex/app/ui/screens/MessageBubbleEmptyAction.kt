/*
 * A stateless singleton no-argument callback whose invocation has no effect whatsoever.
 */
package ru.ralrarex.app.ui.screens

internal object MessageBubbleEmptyAction : () -> Unit {
    override fun invoke() {}
}
