/*
 * Zero-argument callback that sets the shared createPackOpen state to false whenever it is
 * invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class CreatePackClose(
    private val createPackOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createPackOpen.value = false
    }
}
