/*
 * Click handler that cancels a pending playlist deletion by setting the shared confirmation target
 * back to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist

internal class CancelDeleteAction(private val confirmDelete: MutableState<PotiPlaylist?>) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = null
    }
}
