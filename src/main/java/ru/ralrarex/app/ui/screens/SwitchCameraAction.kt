/*
 * Packages the camera-switch step as a no-argument callback: invoke passes every captured state
 * holder, the lifecycle owner and the preview view to switchCamera in one call. Unlike
 * CancelAllAction, it does no busy check of its own, so any gating on busy or on an active
 * recording rests with switchCamera. The holders are the same MutableState instances the recording
 * callbacks share, so any change switchCamera makes to lensFacing, videoCapture or cameraProvider
 * is seen by them too.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class SwitchCameraAction(
    private val activeRecording: MutableState<Recording?>,
    private val scope: CoroutineScope,
    private val cameraProvider: MutableState<ProcessCameraProvider?>,
    private val busy: MutableState<Boolean>,
    private val lensFacing: MutableState<Int>,
    private val previewView: PreviewView,
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val videoCapture: MutableState<VideoCapture<Recorder>?>,
    private val segments: SnapshotStateList<File>,
    private val finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
    private val context: Context,
    private val cameraGranted: MutableState<Boolean>,
    private val audioGranted: MutableState<Boolean>,
    private val status: MutableState<String>,
) : () -> Unit {
    /**
     * Each tap forwards the holders themselves rather than their current values, so switchCamera
     * reads state at the moment it runs.
     */
    override fun invoke() {
        switchCamera(
            activeRecording = activeRecording,
            scope = scope,
            cameraProvider = cameraProvider,
            busy = busy,
            lensFacing = lensFacing,
            previewView = previewView,
            lifecycleOwner = lifecycleOwner,
            videoCapture = videoCapture,
            segments = segments,
            finalizeDeferred = finalizeDeferred,
            context = context,
            cameraGranted = cameraGranted,
            audioGranted = audioGranted,
            status = status,
        )
    }
}
