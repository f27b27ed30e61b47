/*
 * Callback that puts the shortened form of a chosen URL into the address field and clears any
 * earlier status.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState

internal class ApplyShortAddressAction(
    private val url: String,
    private val input: MutableState<String>,
    private val status: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        input.value = shortServerAddress(url)
        status.value = ""
    }
}
