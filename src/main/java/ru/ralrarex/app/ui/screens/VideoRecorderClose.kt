/*
 * Callback that sets the shared videoRecorderOpen state to false whenever it is invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class VideoRecorderClose(
    private val videoRecorderOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        videoRecorderOpen.value = false
    }
}
