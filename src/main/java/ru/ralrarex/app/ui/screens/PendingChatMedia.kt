package ru.ralrarex.app.ui.screens

import android.net.Uri

import ru.ralrarex.app.data.MediaItem

/**
 * uri defaults to null, so an entry can be built from item and isImage alone.
 */
private data class PendingChatMedia(
    val item: MediaItem,
    val isImage: Boolean,
    val uri: Uri? = null
)
