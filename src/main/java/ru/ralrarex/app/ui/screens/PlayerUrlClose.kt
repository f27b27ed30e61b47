/*
 * Callback that clears the shared playerUrl state to null whenever it is invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerUrlClose(
    private val playerUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        playerUrl.value = null
    }
}
