/*
 * Dismiss handler that hides the import view only while no import is running, so an in-flight
 * import keeps it shown.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class DismissImportIfIdle(
    private val importing: MutableState<Boolean>,
    private val showImport: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!importing.value) showImport.value = false
    }
}
