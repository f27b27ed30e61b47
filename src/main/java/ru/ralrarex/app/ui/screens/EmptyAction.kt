/*
 * No-op callback for places that need a () -> Unit handler.
 */
package ru.ralrarex.app.ui.screens

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
