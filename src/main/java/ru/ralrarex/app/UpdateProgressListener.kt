/*
 * Writes each progress value it receives into Compose state, so composables reading that state
 * recompose.
 */
package ru.ralrarex.app

import androidx.compose.runtime.MutableState

internal class UpdateProgressListener(
    private val updateProgress: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        updateProgress.value = progress
    }
}
