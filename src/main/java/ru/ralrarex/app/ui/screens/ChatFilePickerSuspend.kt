/*
 * Loads one picked file on the IO dispatcher and either appends it to the pending chat media as a
 * non-image entry or sets an error naming the user's upload limit in megabytes.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.ralrarex.app.data.User
import ru.ralrarex.app.util.MediaUtils

internal suspend fun chatFilePickerSuspend(
    uri: Uri,
    busy: MutableState<Boolean>,
    context: Context,
    me: State<User>,
    pendingMedia: MutableState<List<PendingChatMedia>>,
    error: MutableState<String>,
) {
    // The busy flag is raised before the IO switch so the UI can show progress while loadMediaItem
    // runs.
    busy.value = true
    val item = withContext(Dispatchers.IO) { loadMediaItem(context, uri, me) }
    busy.value = false
    if (item != null) {
        // A new list is assigned rather than mutated, so Compose sees the state change.
        pendingMedia.value = pendingMedia.value + PendingChatMedia(item, image = false, uri = uri)
    } else {
        // Any null item from loadMediaItem is shown as the upload-limit message.
        error.value = "Файл больше ${MediaUtils.uploadLimitMb(me.value)} МБ"
    }
}
