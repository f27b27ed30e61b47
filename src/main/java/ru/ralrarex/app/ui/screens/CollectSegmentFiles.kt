package ru.ralrarex.app.ui.screens

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.CompletableDeferred

/** Собрать сегменты для отправки (не удалять). */
suspend fun collectSegmentFiles(
    segments: SnapshotStateList<File>,
    activeRecording: MutableState<Recording?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>
): List<File> = stopAndCollect(segments, activeRecording, finalizeDeferred)
