/*
 * Callback that takes a Long duration and discards it, doing nothing.
 */
package ru.ralrarex.app.ui.screens

internal object IgnoreLongValue : (Long) -> Unit {
    override fun invoke(duration: Long) {}
}
