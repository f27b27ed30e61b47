/*
 * Turns a base64 data URI into a Compose ImageBitmap. A missing comma, a header without base64,
 * any thrown exception or undecodable image data gives null.
 */
package ru.ralrarex.app.ui.components

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Декодировать data:...;base64,... в ImageBitmap (Compose Image). */
fun decodeDataUri(raw: String): ImageBitmap? = runCatching {
    val comma = raw.indexOf(',')
    if (comma < 0) return@runCatching null
    // The header runs from after the first five characters to the first comma, and a comma earlier
    // than that throws, which also yields null.
    val meta = raw.substring(5, comma)
    if (!meta.contains("base64", ignoreCase = true)) return@runCatching null

    val b64 = raw.substring(comma + 1)
    val bytes = Base64.decode(b64, Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}.getOrNull()
