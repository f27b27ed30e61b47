/*
 * Callback that sets the shared showCreateGroup state to true; calling it again changes nothing.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCreateGroupAction(
    private val showCreateGroup: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showCreateGroup.value = true
    }
}
