/*
 * Discards recorded segments without sending them: stopAndCollect stops recording and returns the
 * files, and each one is deleted.
 */
package ru.ralrarex.app.ui.screens

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.CompletableDeferred

/** Удалить файлы сегментов (без отправки). */
suspend fun deleteSegments(
    segments: SnapshotStateList<File>,
    activeRecording: MutableState<Recording?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>
) {
    // runCatching keeps one failing delete from stopping the rest.
    stopAndCollect(segments, activeRecording, finalizeDeferred).forEach { f -> runCatching { f.delete() } }
}
