package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Setter that updates the download progress state.
 */
class DownloadProgressSetter(private val downloadProgress: MutableState<Float>): (Float) -> Unit {
    /**
     * Stored as given, without clamping; composables reading it recompose.
     */
    override fun invoke(progress: Float) {
        downloadProgress.value = progress
    }
}
