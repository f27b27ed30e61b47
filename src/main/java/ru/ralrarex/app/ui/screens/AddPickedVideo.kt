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

/**
 * Добавляет выбранное видео как есть.
 * Если файл больше лимита — ошибка (без перекодирования у клиента).
 */
internal suspend fun addPickedVideo(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    me: State<User?>,
    media: MutableState<List<MediaItem>>,
    error: MutableState<String>,
) {
    busy.value = true
    // The size limit depends on the current user, and a null user is passed through as-is.
    val limitBytes = MediaUtils.uploadLimitBytes(me.value)
    // The file is read off the main thread.
    val item = withContext(Dispatchers.IO) { MediaUtils.uriToRawMediaItem(context, uri, limitBytes) }
    busy.value = false

    // Any null result is reported as exceeding the size limit.
    if (item == null) {
        error.value = "Видео слишком большое (максимум ${MediaUtils.uploadLimitMb(me.value)} МБ)"
    } else {
        // At 10 attachments the video is dropped by the cap, without an error.
        media.value = (media.value + item).take(10)
    }
}
