/*
 * Converts every URI as a video, regardless of MIME type, against limitBytes. Failures increment
 * the caller's skipped counter and are dropped, so the output keeps input order minus the skipped
 * entries.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import kotlin.jvm.internal.Ref
import ru.ralrarex.app.util.MediaUtils

internal suspend fun chatVideoPickerAddedSuspend(
    uris: List<Uri>,
    context: Context,
    limitBytes: Long,
    skipped: Ref.IntRef,
): List<PendingChatMedia> {
    val out = ArrayList<PendingChatMedia>()
    for (uri in uris) {
        val added = MediaUtils.uriToRawMediaItem(context, uri, limitBytes)?.let { item ->
            PendingChatMedia(item, image = false, uri = uri)
        } ?: run {
            skipped.element += 1
            null
        }
        if (added != null) out.add(added)
    }
    return out
}
