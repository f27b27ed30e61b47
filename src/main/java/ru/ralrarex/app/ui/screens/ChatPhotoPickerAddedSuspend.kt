/*
 * Turns each picked URI into pending chat media. Video MIME types go through the raw, size-limited
 * path and everything else through the image path. Each failure is counted in the caller's skipped
 * counter instead of being thrown.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import kotlin.jvm.internal.Ref
import ru.ralrarex.app.util.MediaUtils

internal suspend fun chatPhotoPickerAddedSuspend(
    uris: List<Uri>,
    context: Context,
    limitBytes: Long,
    skipped: Ref.IntRef,
): List<PendingChatMedia> {
    val out = ArrayList<PendingChatMedia>()
    for (uri in uris) {
        // A null MIME type becomes empty, so an unrecognised URI is handled as an image.
        val mime = context.contentResolver.getType(uri).orEmpty()
        val added = if (mime.startsWith("video/")) {
            // Only videos are checked against limitBytes here.
            MediaUtils.uriToRawMediaItem(context, uri, limitBytes)?.let { item ->
                PendingChatMedia(item, image = false, uri = uri)
            } ?: run {
                // Incrementing the shared ref lets the caller read the count after return. For
                // example, 3 URIs with one failure give 2 items and skipped of 1.
                skipped.element += 1
                null
            }
        } else {
            MediaUtils.uriToMediaItem(context, uri)?.let { item ->
                PendingChatMedia(item, image = true, uri = uri)
            } ?: run {
                skipped.element += 1
                null
            }
        }
        if (added != null) out.add(added)
    }
    return out
}
