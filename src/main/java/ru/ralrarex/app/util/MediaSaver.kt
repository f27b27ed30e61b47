/*
 * Turns a media URL into bytes or a file in the public Downloads folder. Every function treats
 * data: URLs locally and anything else as an address on the active server. save chooses its source
 * the same way, through readBytes for data: and MediaCache otherwise. It then writes through
 * MediaStore on Android 10 and later, or straight into the public directory below that. readBytes
 * blocks and throws IOException, while save runs on Dispatchers.IO and returns failures as Result.
 */
package ru.ralrarex.app.util

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.ralrarex.app.ui.components.resolveUrl

/**
 * Сохранение медиа в «Загрузки» и чтение байтов по URL: data: декодируется, относительные и
 * абсолютные адреса скачиваются с активного сервера.
 */
object MediaSaver {
    /** MIME из data: URL или по расширению в пути; null, если не определить. */
    fun mimeFromUrl(url: String): String? {
        if (url.startsWith("data:", ignoreCase = true)) {
            // For example, "data:image/png;base64,AAA" becomes "image/png;base64,AAA", then
            // "image/png;base64", then "image/png"; "data:,x" yields a blank type and so null.
            return url.substring(5).substringBefore(',').substringBefore(';').ifBlank { null }
        }
        val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    fun readBytes(url: String): ByteArray {
        // Everything after the first comma is decoded as Base64, with no network call.
        if (url.startsWith("data:", ignoreCase = true)) return Base64.decode(url.substringAfter(','), Base64.DEFAULT)
        val request = Request.Builder().url(resolveUrl(url)).header("User-Agent", "FmbNative/2.1 (Android)").build()
        // The whole body is read into memory; use closes the response even when the read throws.
        return MediaHttp.client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Не удалось скачать: HTTP ${resp.code}")
            resp.body?.bytes() ?: throw IOException("Пустой ответ сервера")
        }
    }

    /** Сохраняет в «Загрузки» (MediaStore с Android 10, ниже — общая папка); результат — путь. */
    suspend fun save(context: Context, url: String, mime: String, name: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // If MimeTypeMap has no extension for the type, the subtype is used, e.g.
            // "application/x-custom" gives "x-custom"; a type without '/' gives "bin".
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: mime.substringAfter('/', "bin")
            val fileName = "$name.$ext"
            // Server media goes through the disk cache, so what was already viewed is not fetched again.
            val source = if (url.startsWith("data:", ignoreCase = true)) readBytes(url).inputStream()
                else MediaCache.get(context, url) {}?.inputStream() ?: throw IOException("Не удалось скачать")
            // Closes the source in both branches, whether the copy succeeds or throws.
            source.use { input ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                        put(MediaStore.Downloads.MIME_TYPE, mime)
                        put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                    }
                    // A null Uri from insert becomes an IOException, which runCatching turns into
                    // a failed Result.
                    val target = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                        ?: throw IOException("Не удалось создать файл в Загрузках")
                    context.contentResolver.openOutputStream(target)?.use { input.copyTo(it) }
                        ?: throw IOException("Не удалось записать файл")
                    "${Environment.DIRECTORY_DOWNLOADS}/$fileName"
                } else {
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
                    val file = File(dir, fileName)
                    // FileOutputStream truncates, so an existing file with the same name is
                    // overwritten.
                    file.outputStream().use { input.copyTo(it) }
                    file.absolutePath
                }
            }
        }
    }
}
