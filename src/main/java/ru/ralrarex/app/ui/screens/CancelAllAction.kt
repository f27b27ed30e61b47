/*
 * Turns the shared recording state into a no-argument callback that hands all of it to cancelAll,
 * so it can be passed wherever a () -> Unit is expected; the busy flag gates each call.
 */
package ru.ralrarex.app.ui.screens

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class CancelAllAction(
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val segments: SnapshotStateList<File>,
    private val onDismiss: () -> Unit,
    private val activeRecording: MutableState<Recording?>,
    private val finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
    private val handsFree: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // While busy is true the call is skipped, so repeated taps do nothing until busy is
        // cleared elsewhere.
        if (!busy.value) {
            cancelAll(
                scope = scope,
                segments = segments,
                onDismiss = onDismiss,
                busy = busy,
                activeRecording = activeRecording,
                finalizeDeferred = finalizeDeferred,
                handsFree = handsFree,
            )
        }
    }
}
