/*
 * Copies the picked videos to temp files off the main thread, queues those within the user's
 * upload limit as pending chat media, and reports how many were dropped. The busy flag is set
 * around the work, and the error is cleared before it starts.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.User
import ru.ralrarex.app.util.MediaUtils

internal suspend fun uploadVideos(
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    me: State<User?>,
    uris: List<Uri>,
    context: Context,
    pendingMedia: MutableState<List<PendingChatMedia>>,
) {
    busy.value = true
    error.value = ""
    val limit = MediaUtils.uploadLimitBytes(me.value)
    // Counts videos skipped for exceeding the upload limit
    var rejected = 0
    val added = withContext(Dispatchers.IO) {
        uris.mapNotNull { uri ->
            val temp = MediaUtils.copyToTempFile(context, uri, "chat_video_", ".mp4")
            // A failed copy (null) is rejected just like an oversize file; with three URIs and one
            // too big, two are appended and the message reports 1.
            if (temp != null && temp.length() <= limit) {
                PendingChatMedia(item = MediaItem(type = "video"), localPath = temp.absolutePath)
            } else {
                temp?.delete()
                rejected += 1
                null
            }
        }
    }
    pendingMedia.value = pendingMedia.value + added
    busy.value = false
    if (rejected > 0) error.value = "Не добавлено видео: $rejected (больше ${MediaUtils.uploadLimitMb(me.value)} МБ)"
}
