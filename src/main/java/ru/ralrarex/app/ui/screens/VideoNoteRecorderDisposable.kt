/*
 * Cleans up when the Compose effect leaves: dispose detaches the lifecycle observer from its
 * owner, then passes the activeRecording holder to finishSegment.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.camera.video.Recording

internal class VideoNoteRecorderDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
    private val activeRecording: MutableState<Recording?>,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Removing the observer first means it gets no more lifecycle events during or after
        // finishSegment.
        lifecycleOwner.lifecycle.removeObserver(observer)
        finishSegment(activeRecording)
    }
}
