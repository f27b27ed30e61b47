package ru.ralrarex.app.ui.screens

import android.content.Context
import java.io.File

/**
 * Один файл или объединение сегментов в cacheDir (если несколько — Transformer).
 */
suspend fun mergeSegments(files: List<File>, context: Context): File {
    if (files.size == 1) return files.first()
    val out = File(context.cacheDir, "video_note_merged_${System.currentTimeMillis()}.mp4")
    val ok = concatMp4(context, files, out)
    // If concatenation fails, only the first segment is returned and later segments are left out.
    return if (ok) out else files.first()
}
