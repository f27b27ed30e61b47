/*
 * Closes the record menu by setting its shared visibility flag to false when invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissRecordMenu(
    private val showRecordMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRecordMenu.value = false
    }
}
