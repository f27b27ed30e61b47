/*
 * Uploads each picked URI in turn through PotiRepository and publishes progress to Compose state.
 * A failure is counted and does not stop the loop. Afterwards the progress counters return to
 * idle, refreshKey is bumped, and either an error or a notice is shown.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import ru.ralrarex.app.data.PotiRepository

internal class PickerUploadAction(
    private val uris: List<Uri>,
    private val uploadError: androidx.compose.runtime.MutableState<String>,
    private val uploadTotal: androidx.compose.runtime.MutableState<Int>,
    private val uploadIndex: androidx.compose.runtime.MutableState<Int>,
    private val uploadPercent: androidx.compose.runtime.MutableState<Int?>,
    private val context: Context,
    private val refreshKey: androidx.compose.runtime.MutableState<Int>,
    private val notice: androidx.compose.runtime.MutableState<String?>
) : suspend (kotlinx.coroutines.CoroutineScope) -> kotlin.Unit {
  override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
    uploadError.value = ""
    uploadTotal.value = uris.size
    uploadIndex.value = 0
    uploadPercent.value = 0
    var failed = 0
    uris.forEachIndexed { index, uri ->
      uploadIndex.value = index + 1
      uploadPercent.value = 0
      val name = displayName(context, uri)
      // Falls back to an empty type when the resolver does not know it.
      val mimeType = context.contentResolver.getType(uri) ?: ""
      val result = PotiRepository.upload(context, uri, name, mimeType) { sent, total ->
        if (total > 0L) {
          // Only when the total is known: 512 of 2048 bytes gives 25, clamped to 0..100.
          uploadPercent.value = (sent * 100 / total).toInt().coerceIn(0, 100)
        }
      }
      if (result.isFailure) {
        failed++
      }
    }
    // A null percent and zero total mark that no upload is running.
    uploadPercent.value = null
    uploadTotal.value = 0
    uploadIndex.value = 0
    refreshKey.value = refreshKey.value + 1
    if (failed > 0) {
      // The error replaces the notice even if other files succeeded; an empty list reaches the
      // notice with a count of 0.
      uploadError.value = "Не удалось загрузить файлов: " + failed
    } else {
      notice.value = if (uris.size == 1) "Трек загружен" else "Загружено треков: " + uris.size
    }
  }
}
