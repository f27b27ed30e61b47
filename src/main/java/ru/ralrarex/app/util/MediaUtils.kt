package ru.ralrarex.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.geometry.Rect
import java.io.ByteArrayOutputStream
import java.io.File
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.STICKER_SIZE
import ru.ralrarex.app.ui.components.bitmapToDataUrl
import ru.ralrarex.app.ui.components.cropToMediaItem
import ru.ralrarex.app.ui.components.isPhotoLike
import ru.ralrarex.app.ui.components.loadSquareBitmap

/**
 * Выбранные файлы → вложения (data: URL) и лимиты загрузки. Чтение блокирующее: вызывать вне
 * главного потока.
 */
object MediaUtils {
    // Лимиты загрузки видео и файлов, МБ: обычный пользователь, premium, vip.
    private const val LIMIT_MB = 50
    private const val PREMIUM_LIMIT_MB = 100
    private const val VIP_LIMIT_MB = 200

    /** Лимит в МБ по действующей привилегии: срок vipUntil / premiumUntil ещё не истёк. */
    fun uploadLimitMb(user: User?): Int {
        val now = System.currentTimeMillis()
        return when {
            (user?.vipUntil ?: 0L) > now -> VIP_LIMIT_MB
            (user?.premiumUntil ?: 0L) > now -> PREMIUM_LIMIT_MB
            else -> LIMIT_MB
        }
    }

    fun uploadLimitBytes(user: User?): Long = uploadLimitMb(user) * 1024L * 1024L

    /** Фото: поворот по EXIF, не больше 1920 px по длинной стороне, JPEG. null — не изображение. */
    fun uriToMediaItem(context: Context, uri: Uri): MediaItem? = runCatching {
        val bitmap = decodeOrientedBitmap(context, uri)
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        // A frame over the whole picture: cropToMediaItem then only downscales and encodes.
        cropToMediaItem(bitmap, Rect(0f, 0f, w, h), w, h)
    }.getOrNull()

    /** Файл как есть (видео, документ). null — не прочитался или больше limitBytes. */
    fun uriToRawMediaItem(context: Context, uri: Uri, limitBytes: Long): MediaItem? = runCatching {
        val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
        val bytes = context.contentResolver.openInputStream(uri)?.use { input ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buf)
                if (read < 0) break
                out.write(buf, 0, read)
                // Stops as soon as the limit is passed, so an oversized file is never read whole.
                if (out.size() > limitBytes) return null
            }
            out.toByteArray()
        } ?: return null
        MediaItem(mime, "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP), null, mime, bytes.size.toLong())
    }.getOrNull()

    /** Картинка с поворотом по EXIF; исключение, если это не изображение. */
    fun decodeOrientedBitmap(context: Context, uri: Uri): Bitmap {
        val resolver = context.contentResolver
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("Не удалось открыть изображение")
        val orientation = runCatching {
            resolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        }.getOrNull()
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        if (rotated !== bitmap) bitmap.recycle()
        return rotated
    }

    /** Стикер из картинки: квадрат STICKER_SIZE; фото — JPEG, остальное — PNG с прозрачностью. */
    fun stickerFromImage(context: Context, uri: Uri): Sticker? = runCatching {
        val pngMode = !isPhotoLike(context, uri)
        val url = bitmapToDataUrl(loadSquareBitmap(context, uri, STICKER_SIZE, pngMode), pngMode)
        Sticker(id = "photo-${System.currentTimeMillis()}-${uri.hashCode()}", name = "", url = url)
    }.getOrNull()

    /** Копия файла во временный файл в cacheDir; null, если файл не прочитался. */
    fun copyToTempFile(context: Context, uri: Uri, prefix: String, suffix: String): File? = runCatching {
        val file = File.createTempFile(prefix, suffix, context.cacheDir)
        val copied = context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        if (copied == null) file.delete()
        file.takeIf { copied != null }
    }.getOrNull()
}
