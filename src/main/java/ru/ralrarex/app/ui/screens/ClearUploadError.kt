/*
 * Click handler that resets the shared upload error text to an empty string.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearUploadError(private val uploadError: MutableState<String>) : () -> Unit {
    override fun invoke() {
        uploadError.value = ""
    }
}
