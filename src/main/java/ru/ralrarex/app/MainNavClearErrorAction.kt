/*
 * A no-argument callback that empties the shared update error text.
 */
package ru.ralrarex.app

import androidx.compose.runtime.MutableState

class MainNavClearErrorAction(
    private val updateError: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        updateError.value = ""
    }
}
