package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.util.MediaUtils

/**
 * Добавляет выбранные фото (URI) по очереди; не более 10 вложений всего.
 * URI, которые не удалось преобразовать, пропускаются.
 */
internal suspend fun addPickedMedia(
    uris: List<Uri>,
    busy: MutableState<Boolean>,
    context: Context,
    media: MutableState<List<MediaItem>>,
    error: MutableState<String>,
) {
    busy.value = true
    // Decoding and scaling block, so they run off the main thread.
    val added = withContext(Dispatchers.IO) {
        uris.mapNotNull { uri -> MediaUtils.uriToMediaItem(context, uri) }
    }
    // New items go after the existing ones and the total is capped at 10. For example, 8 existing
    // plus 5 new keeps 10, and the last 3 new are dropped.
    media.value = (media.value + added).take(10)
    busy.value = false
    // The error is set only when nothing converted, including an empty uris list. Partial failures
    // are silent.
    if (added.isEmpty()) error.value = "Не удалось добавить изображения"
}
