/*
 * A click handler that only sets showServer to true and never sets it back to false.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ShowServerSetter(
    private val showServer: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showServer.value = true
    }
}
