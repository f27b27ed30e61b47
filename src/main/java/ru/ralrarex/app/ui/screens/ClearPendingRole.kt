/*
 * Sets the shared pending role back to null whenever this callback is invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearPendingRole(
    private val pendingRole: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingRole.value = null
    }
}
