/*
 * Downloads media by url into the app cache folder "fmb_media" and hands back the local file. Each
 * file is named by the SHA-1 hex of the raw url plus an extension. An in-memory map remembers
 * files already found or downloaded. get first asks cached, which checks the map and then scans
 * the folder. On a miss it streams the download into a temporary ".part" file in the same folder,
 * renames it to the target and records it in the map.
 */
package ru.ralrarex.app.util

import android.content.Context
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.ralrarex.app.ui.components.resolveUrl

/**
 * Кеш медиа на диск. Ключ файла — SHA-1 от url.
 */
object MediaCache {
    /**
     * Keyed by the raw url, not the resolved one. Each hit is checked again for existence and a
     * non-zero size, because files in the cache dir can vanish.
     */
    private val ready = ConcurrentHashMap<String, File>()

    /**
     * Each of the 20 digest bytes becomes two lowercase hex digits, giving a 40-character name.
     */
    private fun key(url: String) = MessageDigest.getInstance("SHA-1")
        .digest(url.toByteArray())
        .joinToString("") { "%02x".format(it) }

    private fun fileFor(context: Context, url: String, ext: String): File {
        val dir = File(context.cacheDir, "fmb_media").apply { mkdirs() }
        // A blank extension becomes "bin", and only the first 5 characters are kept, so "jpeg"
        // stays as it is and "torrent" becomes "torre".
        val e = ext.ifBlank { "bin" }.take(5)
        return File(dir, "${key(url)}.$e")
    }

    /** Уже скачанный непустой файл или null. */
    fun cached(context: Context, url: String): File? {
        if (url.isBlank()) return null
        ready[url]?.let { if (it.exists() && it.length() > 0) return it }
        val dir = File(context.cacheDir, "fmb_media")
        val prefix = key(url)
        // Matching on the hash plus a dot finds the file whatever extension it was saved with.
        // Empty files are skipped, and a missing folder makes listFiles return null, so the result
        // is null.
        val f = dir.listFiles()?.firstOrNull { it.name.startsWith("$prefix.") && it.length() > 0 }
        if (f != null) ready[url] = f
        return f
    }

    /** Скачать (или взять из кеша). onProgress: 0..0.99, затем 1.0 по готовности. Пишет во временный .part и переименовывает. */
    suspend fun get(context: Context, url: String, onProgress: (Float) -> Unit): File? =
        withContext(Dispatchers.IO) {
            if (url.isBlank()) return@withContext null
            cached(context, url)?.let { onProgress(1f); return@withContext it }

            // Only the request uses the resolved url. The key and extension come from the raw url,
            // so one raw url always maps to one file.
            val absolute = resolveUrl(url)
            // For example, "/m/photo.jpg?s=1" gives "jpg", and "/m/file" gives "" and then "bin".
            val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").ifBlank { "bin" }
            val target = fileFor(context, url, ext)
            // The download goes to a separate file of its own, so target appears only after a full
            // write and rename, and two downloads of one url never share it.
            val tmp = File.createTempFile(target.nameWithoutExtension + "-", ".part", target.parentFile)
            try {
                MediaHttp.client.newCall(
                    Request.Builder().url(absolute)
                        .header("User-Agent", "FmbNative/2.1 (Android)")
                        .build()
                ).execute().use { resp ->
                    if (!resp.isSuccessful) return@use
                    val body = resp.body ?: return@use
                    // contentLength is -1 when the server gives no length, and then no progress is
                    // reported until the end.
                    val total = body.contentLength()
                    var done = 0L
                    body.byteStream().use { input ->
                        tmp.outputStream().use { output ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buf)
                                if (read <= 0) break
                                output.write(buf, 0, read)
                                done += read
                                // For example, 512 KiB of 1 MiB reports 0.5. The cap keeps 1.0 for
                                // after the rename.
                                if (total > 0) onProgress((done.toFloat() / total).coerceIn(0f, 0.99f))
                            }
                        }
                    }
                }
                if (tmp.length() <= 0) { tmp.delete(); return@withContext null }
                // renameTo does not reliably replace an existing file, so any old one is removed
                // first.
                if (target.exists()) target.delete()
                if (!tmp.renameTo(target)) { tmp.delete(); return@withContext null }
                ready[url] = target
                onProgress(1f)
                target
            } catch (_: Exception) {
                runCatching { tmp.delete() }
                null
            }
        }
}
