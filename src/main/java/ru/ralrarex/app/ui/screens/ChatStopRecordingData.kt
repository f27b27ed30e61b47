/*
 * Reads a recording, deletes the file, returns NO_WRAP Base64, or null on any failure.
 */
package ru.ralrarex.app.ui.screens

import android.util.Base64
import java.io.File

fun chatStopRecordingData(file: File): String? {
    return runCatching {
        val bytes = file.readBytes()
        file.delete()
        Base64.encodeToString(bytes, Base64.NO_WRAP)
    }.getOrNull()
}
