/*
 * Text change handler that stores the new URL and clears any import error left from the previous
 * attempt.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ImportUrlChange(
    private val importUrl: MutableState<String>,
    private val importError: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        importUrl.value = it
        importError.value = ""
    }
}
