/*
 * Callback that, when invoked, sets the shared pending role to "premium".
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetPendingRolePremium(
    private val pendingRole: MutableState<String?>
) : Function0<Unit> {

    override fun invoke() {
        pendingRole.value = "premium"
    }
}
