/*
 * Callback that stores each URL it receives in the shared player URL state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerUrlUpdater(private val playerUrlDelegate: MutableState<String?>) : (String) -> Unit {
    override fun invoke(value: String) {
        playerUrlDelegate.value = value
    }
}
