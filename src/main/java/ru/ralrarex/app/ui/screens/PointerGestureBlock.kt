/*
 * Drives recording from touch gestures on a Compose pointer input, where each gesture begins with
 * a finger down and the outcome depends on whether a recording is already active. With none
 * active, it calls startNewRecording, then follows that one pointer until it lifts or vanishes,
 * noting whether it ever crossed the cancel threshold and how long it was held. A swipe calls
 * cancelAll, a short tap sets handsFree, and a longer hold calls sendAll. With a recording active
 * in handsFree mode, the next touch calls sendAll. All state lives in MutableState holders shared
 * with the caller.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class PointerGestureBlock(
    private val activeRecording: MutableState<Recording?>,
    private val handsFree: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val onRecorded: (File, Int) -> Unit,
    private val elapsedMs: androidx.compose.runtime.MutableLongState,
    private val segments: SnapshotStateList<File>,
    private val finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
    private val status: MutableState<String>,
    private val context: Context,
    private val cameraGranted: MutableState<Boolean>,
    private val audioGranted: MutableState<Boolean>,
    private val videoCapture: MutableState<VideoCapture<Recorder>?>,
    private val onDismiss: () -> Unit,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        // awaitEachGesture runs this block once per gesture and repeats until the pointer input
        // coroutine is cancelled.
        pointerInputScope.awaitEachGesture {
            val down = awaitFirstDown()
            // A down during an active recording that is not handsFree matches neither branch and
            // is ignored.
            if (activeRecording.value == null) {
                startNewRecording(
                    segments = segments,
                    elapsedMs = elapsedMs,
                    handsFree = handsFree,
                    busy = busy,
                    context = context,
                    activeRecording = activeRecording,
                    cameraGranted = cameraGranted,
                    audioGranted = audioGranted,
                    status = status,
                    videoCapture = videoCapture,
                    finalizeDeferred = finalizeDeferred,
                )
                // Hold time starts after startNewRecording returns, not at the down event itself.
                val pressStart = System.currentTimeMillis()
                var canceled = false
                var up: PointerInputChange?
                while (true) {
                    val event = awaitPointerEvent()
                    // Only the finger that started the gesture is followed; other pointers are
                    // ignored.
                    up = event.changes.firstOrNull { it.id == down.id }
                    // If that pointer is gone from the event, the loop ends as if released, and
                    // canceled keeps whatever value it already had.
                    if (up == null) {
                        break
                    }
                    // Offsets are measured from the first down position; a finger moved from x=500
                    // to x=340 gives deltaX=-160, which is below -140, so canceled is set.
                    val deltaX = up.position.x - down.position.x
                    val deltaY = up.position.y - down.position.y
                    // Swiping left or up far enough cancels the recording
                    if (deltaX < -140f || deltaY < -140f) {
                        // canceled is never reset, so moving back after crossing the threshold
                        // still cancels.
                        canceled = true
                    }
                    // The threshold check runs before this, so the position in the release event
                    // itself still counts.
                    if (!up.pressed) {
                        break
                    }
                }
                // A press held 200 ms gives 200 < 350 and turns on handsFree; one held 600 ms
                // sends the recording.
                val pressDurationMs = System.currentTimeMillis() - pressStart
                // Branches are tried in order, so a cancel wins over both tap and hold; if
                // activeRecording is still null after startNewRecording, no branch runs.
                when {
                    canceled ->
                        cancelAll(
                            scope = scope,
                            segments = segments,
                            onDismiss = onDismiss,
                            busy = busy,
                            activeRecording = activeRecording,
                            finalizeDeferred = finalizeDeferred,
                            handsFree = handsFree,
                        )
                    // A short tap keeps recording without holding the button
                    activeRecording.value != null && pressDurationMs < 350L ->
                        handsFree.value = true
                    activeRecording.value != null ->
                        sendAll(
                            scope = scope,
                            busy = busy,
                            onRecorded = onRecorded,
                            elapsedMs = elapsedMs,
                            segments = segments,
                            activeRecording = activeRecording,
                            finalizeDeferred = finalizeDeferred,
                            status = status,
                            handsFree = handsFree,
                            context = context,
                        )
                }
            } else if (handsFree.value) {
                // In handsFree mode the next down sends at once, and the pointer is not tracked
                // further.
                sendAll(
                    scope = scope,
                    busy = busy,
                    onRecorded = onRecorded,
                    elapsedMs = elapsedMs,
                    segments = segments,
                    activeRecording = activeRecording,
                    finalizeDeferred = finalizeDeferred,
                    status = status,
                    handsFree = handsFree,
                    context = context,
                )
            }
        }
    }
}
