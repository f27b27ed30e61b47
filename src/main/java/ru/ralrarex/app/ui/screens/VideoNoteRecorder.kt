/*
 * Shows a full-screen dialog that records a round video note with CameraX and hands the finished
 * mp4 and its length in seconds to onRecorded. The recorder composable remembers every piece of
 * state (camera provider, VideoCapture, running Recording, pending segment file, segment list,
 * timer, busy flag, status text) and passes those same holders to the top-level functions, so
 * those functions share and mutate one state. The camera must be bound, which publishes
 * videoCapture, before beginSegment can record. Each segment's file arrives later through
 * finalizeDeferred, which awaitFinalSegment takes and clears. On send, the segment files are
 * joined by concatMp4 through media3 Transformer.
 */
package ru.ralrarex.app.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Transformer
import java.io.File
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Recorder of a round video note. Holding the round button records and releasing sends; a short
 * tap records hands-free until the next tap; a swipe left or up cancels. Switching the camera while
 * recording closes a segment, and the segments are merged into one file before onRecorded gets it
 * with its length in seconds.
 */
@Composable
fun VideoNoteRecorder(onDismiss: () -> Unit, onRecorded: (File, Int) -> Unit) {
    // The context serves the permission checks, the camera provider, the cache directory for
    // segment files and the main executor for recording events.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // One PreviewView is kept across recompositions; AndroidView draws it and every bind,
    // including the one after a camera switch, attaches it as the Preview's surface provider.
    val previewView = remember { PreviewView(context) }
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val videoCapture = remember { mutableStateOf<VideoCapture<Recorder>?>(null) }
    val activeRecording = remember { mutableStateOf<Recording?>(null) }
    // Holds the pending file of the latest segment; it is set by beginSegment and taken and
    // cleared by awaitFinalSegment.
    val finalizeDeferred = remember { mutableStateOf<CompletableDeferred<File?>?>(null) }
    // Finished segment files of the current note, in recording order.
    val segments = remember { mutableStateListOf<File>() }
    val elapsedMs = remember { mutableLongStateOf(0L) }
    val handsFree = remember { mutableStateOf(false) }
    // True while a switch, cancel or send runs; it disables the switch button and makes
    // startNewRecording return early.
    val busy = remember { mutableStateOf(false) }
    // A non-blank status replaces the timer text.
    val status = remember { mutableStateOf("") }
    val lensFacing = remember { mutableStateOf(CameraSelector.LENS_FACING_FRONT) }
    // Checked once at first composition; after that only the permission launcher result changes
    // these values.
    val cameraGranted = remember { mutableStateOf(granted(context, Manifest.permission.CAMERA)) }
    val audioGranted = remember { mutableStateOf(granted(context, Manifest.permission.RECORD_AUDIO)) }
    // The elvis keeps the previous value when the result map has no entry for that permission.
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        cameraGranted.value = result[Manifest.permission.CAMERA] ?: cameraGranted.value
        audioGranted.value = result[Manifest.permission.RECORD_AUDIO] ?: audioGranted.value
        // Only a missing camera grant shows a message; without audio, beginSegment records without
        // sound.
        if (!cameraGranted.value) status.value = "Нет доступа к камере"
    }
    LaunchedEffect(Unit) {
        // Asks for both permissions only when either is missing, once per entry into composition.
        if (!cameraGranted.value || !audioGranted.value) permissions.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    }
    LaunchedEffect(cameraGranted.value) {
        // Keyed on cameraGranted, so a grant arriving from the launcher triggers the first bind
        // with the lens current at that moment.
        if (cameraGranted.value) bindVideoNoteCamera(context, cameraProvider, lensFacing.value, previewView, lifecycleOwner, videoCapture, status)
    }
    // Recorded time of the whole note, across its segments.
    LaunchedEffect(activeRecording.value) {
        // Adds 100 ms per tick while a segment runs. Only startNewRecording resets elapsedMs, so
        // the time keeps adding up across segments; segments of 3 s and 4 s give 7000 ms. Gaps
        // between segments are not counted because activeRecording is null then.
        while (activeRecording.value != null) {
            delay(100)
            elapsedMs.longValue += 100
        }
    }
    // Leaving the app closes the segment, so its file is complete.
    DisposableEffect(lifecycleOwner) {
        // ON_STOP only closes the running segment; nothing starts a new one when the app returns.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) finishSegment(activeRecording) }
        lifecycleOwner.lifecycle.addObserver(observer)
        VideoNoteRecorderDisposable(lifecycleOwner, observer, activeRecording)
    }
    // The same cancel action serves both the dialog dismiss request and the close button.
    val cancel = CancelAllAction(busy, scope, segments, onDismiss, activeRecording, finalizeDeferred, handsFree)
    // With the platform default width off, the dialog can fill the whole screen.
    Dialog(onDismissRequest = cancel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier.fillMaxSize().background(Color(0xF208080C)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                IconButton(onClick = cancel, content = VideoNoteRecorderIcons.closeIcon)
                IconButton(
                    onClick = SwitchCameraAction(activeRecording, scope, cameraProvider, busy, lensFacing, previewView, lifecycleOwner, videoCapture, segments, finalizeDeferred, context, cameraGranted, audioGranted, status),
                    enabled = !busy.value,
                    content = VideoNoteRecorderIcons.switchCameraIcon,
                )
            }
            // The 260 dp circle clip gives the preview its round note shape.
            Box(Modifier.size(260.dp).clip(CircleShape).background(FmbColors.panel)) {
                AndroidView(factory = PreviewViewFactory(previewView), modifier = Modifier.fillMaxSize())
            }
            // Integer division drops the fraction: elapsedMs 75_300 gives 75 seconds, shown as
            // "1:15".
            val seconds = elapsedMs.longValue / 1000
            Text(
                status.value.ifBlank { "%d:%02d".format(seconds / 60, seconds % 60) },
                color = if (activeRecording.value != null) FmbColors.red else FmbColors.muted,
                style = MaterialTheme.typography.titleSmall,
            )
            // pointerInput is keyed on Unit, so the gesture block is set up once; it reads the
            // remembered holders, so it sees their current values.
            Box(
                Modifier
                    .size(84.dp)
                    .clip(CircleShape)
                    .background(if (activeRecording.value != null) FmbColors.red else FmbColors.accent)
                    .pointerInput(Unit, PointerGestureBlock(activeRecording, handsFree, scope, busy, onRecorded, elapsedMs, segments, finalizeDeferred, status, context, cameraGranted, audioGranted, videoCapture, onDismiss)),
                contentAlignment = Alignment.Center,
            ) {
                // A square shows in hands-free mode and a dot otherwise.
                Text(if (handsFree.value) "■" else "●", color = Color(0xFF08080C), style = MaterialTheme.typography.titleLarge)
            }
            Text(
                "Удерживай — запись, отпусти — отправить. Короткое касание — запись без рук. Свайп влево или вверх — отмена.",
                color = FmbColors.dim,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** Binds the preview and the video output to the lens; a camera that cannot be bound shows a status. */
internal suspend fun bindVideoNoteCamera(
    context: Context,
    cameraProvider: MutableState<ProcessCameraProvider?>,
    lensFacing: Int,
    previewView: PreviewView,
    lifecycleOwner: LifecycleOwner,
    videoCapture: MutableState<VideoCapture<Recorder>?>,
    status: MutableState<String>,
) {
    runCatching {
        // A provider fetched earlier is reused; only the first bind awaits getInstance.
        val provider = cameraProvider.value ?: ProcessCameraProvider.getInstance(context).await().also { cameraProvider.value = it }
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        val capture = VideoCapture.withOutput(Recorder.Builder().setQualitySelector(QualitySelector.from(Quality.SD)).build())
        // Unbinding everything first releases the previous lens's use cases, so a switch binds
        // from scratch.
        provider.unbindAll()
        provider.bindToLifecycle(lifecycleOwner, CameraSelector.Builder().requireLensFacing(lensFacing).build(), preview, capture)
        // videoCapture is published only after a successful bind; beginSegment reads it.
        videoCapture.value = capture
    }.onFailure {
        // A failed bind clears videoCapture, so beginSegment reports the camera as unavailable.
        videoCapture.value = null
        status.value = "Камера недоступна"
    }
}

/** Starts recording one segment to a new file; its file arrives through finalizeDeferred. */
@SuppressLint("MissingPermission")
private fun beginSegment(
    context: Context,
    videoCapture: MutableState<VideoCapture<Recorder>?>,
    audioGranted: MutableState<Boolean>,
    activeRecording: MutableState<Recording?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
    status: MutableState<String>,
) {
    // Without a bound output, only the status changes; activeRecording and finalizeDeferred stay
    // as they were.
    val capture = videoCapture.value ?: run {
        status.value = "Камера недоступна"
        return
    }
    // Each segment gets its own cache file, named by the current time in milliseconds.
    val file = File(context.cacheDir, "video_note_${System.currentTimeMillis()}.mp4")
    // A fresh deferred for each segment; the Finalize event completes it.
    val done = CompletableDeferred<File?>()
    runCatching {
        val pending = capture.output.prepareRecording(context, FileOutputOptions.Builder(file).build())
        (if (audioGranted.value) pending.withAudioEnabled() else pending).start(ContextCompat.getMainExecutor(context)) { event ->
            // The file is complete only after Finalize; a segment that failed is dropped.
            if (event is VideoRecordEvent.Finalize) {
                // An empty file also counts as failure, for example when a stop comes right after
                // the start.
                val ok = !event.hasError() && file.length() > 0
                if (!ok) file.delete()
                // Completing with null on failure lets a waiter return at once instead of running
                // into its 5 s timeout.
                done.complete(if (ok) file else null)
            }
        }
    }.onSuccess { recording ->
        finalizeDeferred.value = done
        activeRecording.value = recording
        // Clears an earlier error so the timer shows again.
        status.value = ""
    }.onFailure { status.value = "Не удалось начать запись" }
}

/** Starts a new note from zero on the first press. */
internal fun startNewRecording(
    segments: SnapshotStateList<File>,
    elapsedMs: MutableLongState,
    handsFree: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    context: Context,
    activeRecording: MutableState<Recording?>,
    cameraGranted: MutableState<Boolean>,
    audioGranted: MutableState<Boolean>,
    status: MutableState<String>,
    videoCapture: MutableState<VideoCapture<Recorder>?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
) {
    // A press while busy is ignored.
    if (busy.value) return
    if (!cameraGranted.value) {
        status.value = "Нет доступа к камере"
        return
    }
    // Starting a note deletes the files left over from the previous one.
    segments.forEach { it.delete() }
    segments.clear()
    elapsedMs.longValue = 0L
    handsFree.value = false
    // If beginSegment fails, segments stay empty and activeRecording stays null, so nothing
    // records.
    beginSegment(context, videoCapture, audioGranted, activeRecording, finalizeDeferred, status)
}

/** Switches between the front and back camera; a running recording goes on in a new segment. */
internal fun switchCamera(
    activeRecording: MutableState<Recording?>,
    scope: CoroutineScope,
    cameraProvider: MutableState<ProcessCameraProvider?>,
    busy: MutableState<Boolean>,
    lensFacing: MutableState<Int>,
    previewView: PreviewView,
    lifecycleOwner: LifecycleOwner,
    videoCapture: MutableState<VideoCapture<Recorder>?>,
    segments: SnapshotStateList<File>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
    context: Context,
    cameraGranted: MutableState<Boolean>,
    audioGranted: MutableState<Boolean>,
    status: MutableState<String>,
) {
    // Without camera permission the switch does nothing.
    if (!cameraGranted.value) return
    // Set before the coroutine starts, so the switch button is disabled and presses are ignored at
    // once.
    busy.value = true
    scope.launch {
        val wasRecording = activeRecording.value != null
        // The running segment is finished and its file awaited before the camera is rebound; a
        // null result (failed or timed-out segment) is simply not added.
        if (wasRecording) finishAndAwaitSegment(activeRecording, finalizeDeferred)?.let { segments.add(it) }
        // Toggles the lens: any value other than front becomes front.
        lensFacing.value = if (lensFacing.value == CameraSelector.LENS_FACING_FRONT) CameraSelector.LENS_FACING_BACK else CameraSelector.LENS_FACING_FRONT
        bindVideoNoteCamera(context, cameraProvider, lensFacing.value, previewView, lifecycleOwner, videoCapture, status)
        // Recording continues in a new segment only if one was running; if the bind failed,
        // beginSegment shows a status instead.
        if (wasRecording) beginSegment(context, videoCapture, audioGranted, activeRecording, finalizeDeferred, status)
        // Reached even when the bind failed, because bindVideoNoteCamera and beginSegment catch
        // their own errors.
        busy.value = false
    }
}

/** Drops the note: stops recording, deletes its segments and closes the recorder. */
internal fun cancelAll(
    scope: CoroutineScope,
    segments: SnapshotStateList<File>,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    activeRecording: MutableState<Recording?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
    handsFree: MutableState<Boolean>,
) {
    // Set before launch so that no other action starts during cleanup.
    busy.value = true
    scope.launch {
        deleteSegments(segments, activeRecording, finalizeDeferred)
        handsFree.value = false
        busy.value = false
        // Dismisses only after the segments are gone.
        onDismiss()
    }
}

/** Stops recording, merges the segments and hands the file to onRecorded. */
internal fun sendAll(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    onRecorded: (File, Int) -> Unit,
    elapsedMs: MutableLongState,
    segments: SnapshotStateList<File>,
    activeRecording: MutableState<Recording?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
    status: MutableState<String>,
    handsFree: MutableState<Boolean>,
    context: Context,
) {
    // busy, handsFree and status change at once, before any waiting starts.
    busy.value = true
    handsFree.value = false
    status.value = "Обработка…"
    scope.launch {
        val files = collectSegmentFiles(segments, activeRecording, finalizeDeferred)
        // With no usable segment, onRecorded is not called and the dialog stays open with the
        // status.
        if (files.isEmpty()) {
            status.value = "Запись не сохранилась"
            busy.value = false
            return@launch
        }
        val merged = mergeSegments(files, context)
        // Deletes the inputs; the filter keeps the merged file if it is one of them.
        files.filter { it != merged }.forEach { it.delete() }
        status.value = ""
        busy.value = false
        // Whole seconds, at least 1: 800 ms gives 0 and so becomes 1, and 7_900 ms gives 7.
        onRecorded(merged, (elapsedMs.longValue / 1000L).toInt().coerceAtLeast(1))
    }
}

/** Stops the running segment; its file is completed asynchronously (see awaitFinalSegment). */
internal fun finishSegment(activeRecording: MutableState<Recording?>) {
    // Any exception from stop is ignored, so the state below is cleared in every case.
    activeRecording.value?.let { runCatching { it.stop() } }
    // Null right away, although the file is finalized later through the segment's deferred.
    activeRecording.value = null
}

/** The file of the last segment once CameraX finalized it; null if it failed or took over 5 s. */
internal suspend fun awaitFinalSegment(finalizeDeferred: MutableState<CompletableDeferred<File?>?>): File? {
    // Taking the deferred clears it, so a second call returns null instead of awaiting the same
    // segment again.
    val done = finalizeDeferred.value ?: return null
    finalizeDeferred.value = null
    // After 5000 ms the result is null; a later completion of that deferred is never read.
    return withTimeoutOrNull(5_000) { done.await() }
}

/** Closes the running segment and takes every segment file of the note, in recording order. */
internal suspend fun stopAndCollect(
    segments: SnapshotStateList<File>,
    activeRecording: MutableState<Recording?>,
    finalizeDeferred: MutableState<CompletableDeferred<File?>?>,
): List<File> {
    finishAndAwaitSegment(activeRecording, finalizeDeferred)?.let { segments.add(it) }
    // A copy is returned and the list cleared, so the files now belong to the caller.
    return segments.toList().also { segments.clear() }
}

/** Joins the mp4 files one after another with media3 Transformer; false when the export failed. */
internal suspend fun concatMp4(context: Context, files: List<File>, out: File): Boolean = withContext(Dispatchers.Main) {
    // Transformer callbacks are turned into a suspension; the transformer is built and started on
    // the main thread, whose Looper receives its callbacks.
    suspendCancellableCoroutine { cont ->
        val resumed = Ref.BooleanRef()
        // Each file becomes one item; in a single sequence the items play back to back.
        val items = files.map { EditedMediaItem.Builder(androidx.media3.common.MediaItem.fromUri(Uri.fromFile(it))).build() }
        val transformer = Transformer.Builder(context).addListener(ConcatMp4Listener(out, resumed, cont)).build()
        // Cancelling the coroutine hands the transformer to TransformerCanceller.
        cont.invokeOnCancellation(TransformerCanceller(transformer))
        // If start throws, the merge resumes with false.
        runCatching { transformer.start(Composition.Builder(EditedMediaItemSequence.withAudioAndVideoFrom(items)).build(), out.absolutePath) }
            .onFailure { ConcatMp4Done.finish(resumed, cont, false) }
    }
}

/** Resumes the waiting merge once, whichever of the listener's callbacks comes first. */
internal object ConcatMp4Done {
    fun finish(resumed: Ref.BooleanRef, cont: CancellableContinuation<Boolean>, ok: Boolean) {
        // Later calls return here, so the continuation is resumed at most once.
        if (resumed.element) return
        resumed.element = true
        // A continuation that was already cancelled is not resumed.
        if (cont.isActive) cont.resume(ok)
    }
}
