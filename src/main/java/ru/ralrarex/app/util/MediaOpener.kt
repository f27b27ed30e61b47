/*
 * Copies a media item's bytes into the cache folder "shared" and exposes the copy through a
 * FileProvider uri. It then tries to open the file in a viewer app and falls back to a share
 * chooser. Any failure comes back as a failed Result instead of being thrown.
 */
package ru.ralrarex.app.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.ralrarex.app.data.MediaItem

object MediaOpener {
    suspend fun open(context: Context, item: MediaItem): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Used when the name is null or blank after cleaning. This fallback name has no
            // extension.
            val name = sanitizeName(item.name) ?: "file-${System.currentTimeMillis()}"
            val shareDir = File(context.cacheDir, "shared").apply { mkdirs() }
            // A second item with the same name overwrites the earlier copy.
            val file = File(shareDir, name)
            file.writeBytes(MediaSaver.readBytes(item.url))
            // getUriForFile throws IllegalArgumentException if the file lies outside the
            // provider's configured paths.
            val uri = FileProvider.getUriForFile(context, "ru.ralrarex.app.files", file)
            // item.mime wins, then item.type, and each counts only if it is not blank.
            val mime = item.mime?.takeIf { it.isNotBlank() } ?: item.type.takeIf { it.isNotBlank() }
                ?: "application/octet-stream"
            withContext(Dispatchers.Main) {
                val view = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, mime)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // startActivity throws ActivityNotFoundException when no app handles the type. It
                // is caught here so the share fallback runs.
                val opened = runCatching { context.startActivity(view) }.isSuccess
                if (!opened) {
                    val share = Intent(Intent.ACTION_SEND).apply {
                        type = mime
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // If this also throws, the outer runCatching turns it into a failed Result.
                    context.startActivity(Intent.createChooser(share, "Открыть файл"))
                }
            }
        }
    }

    private fun sanitizeName(name: String?): String? {
        // Trims the name and replaces each of \ / : * ? " < > | with "_", so "a/b:c.txt" becomes
        // "a_b_c.txt". The 80-character cut can drop the extension.
        val clean = name?.trim()?.replace(Regex("[\\\\/:*?\"<>|]"), "_") ?: return null
        return clean.takeIf { it.isNotBlank() }?.take(80)
    }
}
