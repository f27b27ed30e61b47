/*
 * Stores each edited address and clears the status, so an old check result never sits beside
 * changed text.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState

internal class ServerAddressChangedAction(
    private val input: MutableState<String>,
    private val status: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        input.value = text
        status.value = ""
    }
}
