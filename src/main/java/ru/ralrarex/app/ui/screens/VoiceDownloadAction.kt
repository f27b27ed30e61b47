/*
 * Plays a voice message, using a cached file if it exists and is non-empty, otherwise downloading
 * it and reporting progress under the message id. requestId is checked against voiceRequestSeq
 * before playback starts, before each progress write and before the downloading flag is cleared.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import ru.ralrarex.app.data.Message

internal class VoiceDownloadAction(
    private val context: Context,
    private val url: String,
    private val voiceProgress: SnapshotStateMap<String, Float>,
    private val message: Message,
    private val requestId: Int,
    private val voiceDownloading: SnapshotStateMap<String, Boolean>,
    private val voiceRequestSeq: MutableState<Int>,
    private val playingId: MutableState<String?>
) {
    // Results of a request are ignored once a newer request has been started.
    suspend operator fun invoke() {
        val cache = voiceCacheFile(context, url)
        if (cache.exists() && cache.length() > 0L) {
            // A cached file counts as fully loaded, so progress is set to 1 for this message.
            voiceProgress[message.id] = 1f
            if (requestId == voiceRequestSeq.value) {
                playVoiceFile(cache) {
                    playingId.value = null
                }
            }
        } else {
            val file = downloadVoiceFile(context, url) { progress ->
                if (requestId == voiceRequestSeq.value) voiceProgress[message.id] = progress
            }
            if (requestId == voiceRequestSeq.value) {
                // A null file is taken as a failed download, so playingId is cleared instead of
                // starting playback.
                if (file != null) {
                    playVoiceFile(file) {
                        playingId.value = null
                    }
                } else playingId.value = null
            }
        }
        // This runs after both branches, so the current request clears its downloading flag
        // whether playback started or the download failed.
        if (requestId == voiceRequestSeq.value) voiceDownloading[message.id] = false
    }
}
