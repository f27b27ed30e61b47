package ru.ralrarex.app.data

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Скачивает все треки плейлиста во внутреннее хранилище (оффлайн).
 * Возвращает число успешно сохранённых (включая уже скачанные).
 * onProgress(done, total) — для UI. Проверяет отмену корутины во время загрузки.
 */
suspend fun PotiRepository.download(
    context: Context,
    playlistId: String,
    tracks: List<PotiTrack>,
    onProgress: (Int, Int) -> Unit = { _, _ -> },
): Result<Int> = withContext(Dispatchers.IO) {
    runCatching {
        val dir = offlineDir(context).apply { if (!exists()) mkdirs() }
        val index = offlineIndex(context)
        val byId = index.getOrPut(playlistId) { mutableMapOf() }
        var done = 0

        tracks.forEachIndexed { i, t ->
            kotlinx.coroutines.currentCoroutineContext().ensureActive()
            val existing = byId[t.id]
            val existingFile = existing?.let { File(dir, it) }
            // A non-empty file already in the index is skipped but still counted as done.
            if (existingFile != null && existingFile.exists() && existingFile.length() > 0) {
                done++; onProgress(done, tracks.size); return@forEachIndexed
            }

            // Keeps a 2 to 5 character extension, so "x.flac" gives flac; a missing or odd one
            // falls back to mp3.
            val ext = t.src.substringAfterLast('.', "").let { if (it.length in 2..5) it else "mp3" }
            // Named by playlist id and 1-based position.
            val fileName = "${playlistId}_${i + 1}.$ext"
            val file = File(dir, fileName)

            val conn = (URL(resolve(t.src)).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 120_000
                requestMethod = "GET"
            }
            try {
                val code = conn.responseCode
                if (code !in 200..299) throw IOException("HTTP $code")
                conn.inputStream.use { input ->
                    file.outputStream().use { out ->
                        val buf = ByteArray(64 * 1024)
                        var read: Int
                        var total = 0L
                        while (input.read(buf).also { read = it } > 0) {
                            out.write(buf, 0, read)
                            total += read
                            // With 64 KiB reads, total lands within one buffer past a 512 KiB
                            // multiple about every 8 reads, so cancellation is checked roughly per
                            // 512 KiB.
                            if (total % (512 * 1024) < buf.size) {
                                kotlinx.coroutines.currentCoroutineContext().ensureActive()
                            }
                        }
                    }
                }
            } finally {
                conn.disconnect()
            }
            // An empty body counts as a failure, which aborts the remaining tracks.
            if (file.length() <= 0) throw IOException("Пустой файл: ${t.title}")

            byId[t.id] = fileName
            index[playlistId] = byId
            // Saved after each track, so tracks finished before a cancel or a later failure stay
            // indexed.
            saveOfflineIndex(context, index)
            done++; onProgress(done, tracks.size)
        }
        done
    }
}
