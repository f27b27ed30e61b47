/*
 * Delegates to MediaUtils.decodeOrientedBitmap to turn the content URI into a Bitmap.
 */
package ru.ralrarex.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import ru.ralrarex.app.util.MediaUtils

internal fun loadOrientedBitmap(
    context: Context,
    uri: Uri,
): Bitmap = MediaUtils.decodeOrientedBitmap(context, uri)
