package ru.ralrarex.app.ui.screens

import android.net.Uri

import ru.ralrarex.app.data.MediaItem

/**
 * uri defaults to null, so an entry can be built from item and image alone. localPath is a video
 * copied to a temp file by uploadVideos.
 */
internal data class PendingChatMedia(
    val item: MediaItem,
    val image: Boolean = false,
    val uri: Uri? = null,
    val localPath: String? = null,
)
