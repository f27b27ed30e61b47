/*
 * Closes the current segment and suspends until its file is ready, returning that file or null.
 */
package ru.ralrarex.app.ui.screens

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CompletableDeferred

/**
 * Завершить текущий сегмент и дождаться его файла.
 */
suspend fun finishAndAwaitSegment(
    activeRecording: MutableState<Recording?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>
): File? {
    finishSegment(activeRecording)
    // This wait on finalizeDeferred starts only after finishSegment has run.
    return awaitFinalSegment(finalizeDeferred)
}
