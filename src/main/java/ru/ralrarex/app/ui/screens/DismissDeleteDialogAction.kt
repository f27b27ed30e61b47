/*
 * Dismisses the delete dialog by clearing its shared visibility flag, leaving the post untouched.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class DismissDeleteDialogAction(
    private val showDeleteDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke(): Unit {
        showDeleteDelegate.value = false
    }
}
