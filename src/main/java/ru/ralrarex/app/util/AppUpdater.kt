package ru.ralrarex.app.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import ru.ralrarex.app.data.ServerUrl
import ru.ralrarex.app.ui.components.resolveUrl

/**
 * Обновление приложения: сервер отвечает на app_update.php версией и путём к APK, APK
 * скачивается в cacheDir/updates и передаётся системному установщику.
 */
object AppUpdater {
    // Эта сборка: versionCode 36, versionName 2.8.1 (манифест).
    private const val VERSION_CODE = 36

    data class VersionInfo(val versionName: String, val versionCode: Int, val url: String)

    /** Версия новее установленной или null: обновления нет или сервер не ответил. */
    suspend fun checkForUpdate(): VersionInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder().url(ServerUrl.current + "app_update.php").header("Accept", "application/json").build()
            MediaHttp.client.newCall(request).execute().use { resp ->
                val json = JSONObject(resp.body?.string().orEmpty())
                val info = VersionInfo(json.optString("versionName"), json.optInt("versionCode"), json.optString("url"))
                info.takeIf { resp.isSuccessful && json.optBoolean("ok") && it.versionCode > VERSION_CODE && it.url.isNotBlank() }
            }
        }.getOrNull()
    }

    /** Скачивает APK; onProgress получает проценты 0..100. */
    suspend fun download(context: Context, info: VersionInfo, onProgress: (Int) -> Unit): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            val dir = File(context.cacheDir, "updates").apply { mkdirs() }
            val file = File(dir, "fmb-${info.versionCode}.apk")
            // Written to .part first, so an interrupted download never looks like a whole APK.
            val part = File(dir, file.name + ".part")
            MediaHttp.client.newCall(Request.Builder().url(resolveUrl(info.url)).build()).execute().use { resp ->
                val body = resp.body
                if (!resp.isSuccessful || body == null) throw IOException("Не удалось скачать обновление: HTTP ${resp.code}")
                val total = body.contentLength()
                var done = 0L
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buf = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buf)
                            if (read < 0) break
                            output.write(buf, 0, read)
                            done += read
                            // Unknown length (-1) reports nothing until the end.
                            if (total > 0) onProgress((done * 100 / total).toInt())
                        }
                    }
                }
            }
            file.delete()
            if (!part.renameTo(file)) throw IOException("Не удалось сохранить обновление")
            onProgress(100)
            file
        }
    }

    /** Открывает системный установщик для APK (через FileProvider). */
    fun install(context: Context, file: File): Result<Unit> = runCatching {
        val uri = FileProvider.getUriForFile(context, "ru.ralrarex.app.files", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
