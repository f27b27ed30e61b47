/*
 * Turns a content URI into a public shared-file entry whose url is a base64 data URL, refusing
 * files over the size limit. Every failure is returned inside the Result rather than thrown.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.google.common.io.ByteStreams
import ru.ralrarex.app.data.SharedFile
import ru.ralrarex.app.data.User

// Читает выбранный файл в data-URL (base64).
internal fun readPickedFile(context: Context, uri: Uri, user: User): Result<SharedFile> {
    return runCatching {
        // The fallback type also becomes the data URL prefix.
        val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
        val limit = 20 * 1024 * 1024
        // At most one byte past the limit is read, so a larger file is refused without loading it.
        val bytes = context.contentResolver.openInputStream(uri)?.use { ByteStreams.limit(it, limit + 1L).readBytes() }
            ?: error("Не удалось прочитать файл")
        // A file of exactly 20971520 bytes passes; a 20971521-byte read means the file was larger.
        if (bytes.size > limit) error("Файл больше 20 МБ")
        // The name is the text after the final slash in the last path segment, so
        // "docs/report.pdf" gives "report.pdf".
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        SharedFile(
            id = System.currentTimeMillis().toString() + "-" + (1000..9999).random(),
            type = "file",
            name = name,
            caption = "",
            mime = mime,
            size = bytes.size.toLong(),
            url = "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP),
            authorId = user.id,
            authorName = user.username,
            authorAvatar = user.avatar,
            visibility = "public",
            timestamp = System.currentTimeMillis(),
        )
    }
}
