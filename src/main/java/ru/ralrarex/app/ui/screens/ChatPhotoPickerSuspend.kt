/*
 * Handles a multi-select photo or video pick. It clears the old error, derives the byte limit from
 * the current user, converts the URIs on IO, appends the results and reports how many were
 * skipped.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import ru.ralrarex.app.data.User
import ru.ralrarex.app.util.MediaUtils

internal suspend fun chatPhotoPickerSuspend(
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    me: State<User>,
    uris: List<Uri>,
    context: Context,
    pendingMedia: MutableState<List<PendingChatMedia>>,
) {
    busy.value = true
    // Clearing first stops an earlier message from lingering when every file succeeds.
    error.value = ""
    // The IntRef carries the failure count out of the IO block.
    val skipped = Ref.IntRef()
    // The limit is read from the user state before switching threads.
    val limitBytes = MediaUtils.uploadLimitBytes(me.value)
    val added = withContext(Dispatchers.IO) {
        chatPhotoPickerAddedSuspend(uris, context, limitBytes, skipped)
    }
    pendingMedia.value = pendingMedia.value + added
    busy.value = false
    // For example, 5 picked with 2 failing appends 3 items and reports 2.
    if (skipped.element > 0) {
        error.value = "Не добавлено файлов: ${skipped.element}"
    }
}
