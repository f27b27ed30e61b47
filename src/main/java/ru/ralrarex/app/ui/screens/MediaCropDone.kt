/*
 * Takes a cropped MediaItem and puts it into the pending media list at cropIndex, then resets
 * cropIndex to -1 as CropCancel does.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.MediaItem

internal class MediaCropDone(
    private val pendingMedia: MutableState<List<PendingChatMedia>>,
    private val cropAttachment: PendingChatMedia,
    private val cropIndex: MutableState<Int>,
) : (MediaItem) -> Unit {
    override fun invoke(cropped: MediaItem) {
        val current = pendingMedia.value.toMutableList()
        val attachment = cropAttachment
        // An out-of-range index, such as -1 or 2 in a two-item list, leaves the items unchanged.
        if (cropIndex.value in current.indices) current[cropIndex.value] = attachment.copy(item = cropped)
        pendingMedia.value = current
        cropIndex.value = -1
    }
}
