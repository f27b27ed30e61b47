/*
 * Callback that writes the received URL into the shared player URL state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class PlayerUrlSetter(
    private val playerUrl: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        playerUrl.value = url
    }
}
