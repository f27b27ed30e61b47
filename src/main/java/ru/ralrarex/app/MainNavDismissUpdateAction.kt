/*
 * A no-argument callback that sets the shared update-dismissed flag to true.
 */
package ru.ralrarex.app

import androidx.compose.runtime.MutableState

class MainNavDismissUpdateAction(
    private val updateDismissed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        updateDismissed.value = true
    }
}
