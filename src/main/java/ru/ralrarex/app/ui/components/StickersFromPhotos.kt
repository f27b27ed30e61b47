/*
 * Converts each URI through MediaUtils and drops those that yield null, so the result can be
 * shorter than the input.
 */
package ru.ralrarex.app.ui.components

import android.content.Context
import android.net.Uri

import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.util.MediaUtils

fun stickersFromPhotos(uris: List<Uri>, context: Context): List<Sticker> = uris.mapNotNull { MediaUtils.stickerFromImage(context, it) }
