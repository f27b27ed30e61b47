/*
 * Converts the picked URI with MediaUtils.uriToMediaItem. A non-null result's url becomes the
 * avatar, and a null result sets the error message instead.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.util.MediaUtils

internal suspend fun pickEditProfileAvatar(
    ctx: Context,
    uri: Uri,
    avatar: MutableState<String>,
    error: MutableState<String>,
) {
        val media = MediaUtils.uriToMediaItem(ctx, uri)
        if (media != null) {
            avatar.value = media.url
        } else {
            error.value = "Можно выбрать только изображение"
        }
}
