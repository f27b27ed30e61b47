package ru.ralrarex.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.util.MediaCache

/** The voice note being played; only one plays at a time. */
private var voicePlayer: MediaPlayer? = null

/** The cached file of a voice note; a path that does not exist yet when it was never downloaded. */
internal fun voiceCacheFile(context: Context, url: String): File =
    MediaCache.cached(context, url) ?: File(File(context.cacheDir, "fmb_media"), "absent")

internal suspend fun downloadVoiceFile(context: Context, url: String, onProgress: (Float) -> Unit): File? =
    MediaCache.get(context, url, onProgress)

/** Plays the file from the start; onDone runs when it ends or cannot be played. */
internal fun playVoiceFile(file: File, onDone: () -> Unit) {
    stopVoicePlayback()
    val player = MediaPlayer()
    runCatching {
        player.setDataSource(file.absolutePath)
        player.setOnCompletionListener {
            stopVoicePlayback()
            onDone()
        }
        player.prepare()
        player.start()
        voicePlayer = player
    }.onFailure {
        player.release()
        onDone()
    }
}

internal fun stopVoicePlayback() {
    voicePlayer?.let { player ->
        runCatching { player.stop() }
        player.release()
    }
    voicePlayer = null
}

/** Played part of the current voice note, 0..1; null when nothing plays. */
internal fun voicePlaybackProgress(): Float? = voicePlayer?.let { player ->
    runCatching { if (player.duration > 0) player.currentPosition.toFloat() / player.duration else 0f }.getOrNull()
}

/**
 * Starts a voice note with the microphone, or stops and sends the one being recorded. Without the
 * microphone permission it is requested first; recording starts on the next tap.
 */
internal fun toggleRecording(
    context: Context,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    recording: MutableState<Boolean>,
    scope: CoroutineScope,
    recorder: MutableState<MediaRecorder?>,
    recordFile: MutableState<File?>,
    recordStartedAt: MutableState<Long>,
    vm: AppViewModel,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
    isGroup: Boolean,
    state: State<FullState>,
    peerId: String,
    messages: List<Message>,
    replyTo: MutableState<ReplyTo?>,
    polled: MutableState<List<Message>>,
    text: MutableState<String>,
) {
    if (recording.value) {
        stopRecording(scope, recorder, recording, recordFile, recordStartedAt, vm, error, busy, isGroup, state, peerId, messages, replyTo, polled, text, true)
        return
    }
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        micPermission.launch(Manifest.permission.RECORD_AUDIO)
        return
    }
    val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
    val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
    try {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setOutputFile(file.absolutePath)
        mediaRecorder.prepare()
        mediaRecorder.start()
    } catch (e: Exception) {
        mediaRecorder.release()
        file.delete()
        error.value = "Не удалось начать запись: ${e.userMessage()}"
        return
    }
    recorder.value = mediaRecorder
    recordFile.value = file
    recordStartedAt.value = System.currentTimeMillis()
    recording.value = true
    error.value = ""
    scope.launch { vm.sendChatStatus(peerId, "recording", true) }
}

/**
 * Stops the microphone. With andSend the note goes to the server as an audio/mp4 data URL with its
 * length in whole seconds (at least one) and is then sent as a "voice" message; otherwise the
 * recording is dropped.
 */
internal fun stopRecording(
    scope: CoroutineScope,
    recorder: MutableState<MediaRecorder?>,
    recording: MutableState<Boolean>,
    recordFile: MutableState<File?>,
    recordStartedAt: MutableState<Long>,
    vm: AppViewModel,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
    isGroup: Boolean,
    state: State<FullState>,
    peerId: String,
    messages: List<Message>,
    replyTo: MutableState<ReplyTo?>,
    polled: MutableState<List<Message>>,
    text: MutableState<String>,
    andSend: Boolean,
) {
    val mediaRecorder = recorder.value
    val file = recordFile.value
    val duration = ((System.currentTimeMillis() - recordStartedAt.value) / 1000L).toInt().coerceAtLeast(1)
    recorder.value = null
    recordFile.value = null
    recording.value = false
    // stop() throws when nothing usable was recorded; such a note is dropped.
    val stopped = mediaRecorder != null && runCatching { mediaRecorder.stop() }.isSuccess
    mediaRecorder?.release()
    scope.launch {
        vm.sendChatStatus(peerId, "recording", false)
        if (!andSend || !stopped || file == null) {
            file?.delete()
            return@launch
        }
        busy.value = true
        val data = withContext(Dispatchers.IO) { chatStopRecordingData(file) }
        val uploaded = if (data == null) Result.failure(IllegalStateException("Не удалось прочитать запись"))
            else vm.uploadVoice("data:audio/mp4;base64,$data", duration)
        busy.value = false
        uploaded
            .onSuccess { url -> send(scope, busy, error, isGroup, state, peerId, vm, messages, replyTo, polled, text, "", "voice", voiceUrl = url, duration = duration) }
            .onFailure { error.value = it.userMessage() }
    }
}
