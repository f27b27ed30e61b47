/*
 * Video counterpart of the image save action. On invoke it launches one download at a time,
 * guarded by the shared savingState flag. It saves the URL through MediaSaver and reports the
 * Result in a long Toast.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.util.MediaSaver

internal class VideoPlayerSaveAction(
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val url: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Returns early if an earlier save has not finished yet.
        if (savingState.value) return
        savingState.value = true
        scope.launch {
            // Defaults to MP4 when the URL yields no MIME type.
            val mime = MediaSaver.mimeFromUrl(url) ?: "video/mp4"
            val name = "fmb-${System.currentTimeMillis()}"
            MediaSaver.save(
                context,
                url,
                mime,
                name,
            ).onSuccess { path ->
                Toast.makeText(context, "Сохранено в Загрузки: $path", Toast.LENGTH_LONG).show()
            }.onFailure { err ->
                Toast.makeText(
                    context,
                    err.message ?: "Не удалось скачать",
                    Toast.LENGTH_LONG,
                ).show()
            }
            // Reset after the success or failure Toast so the action can run again.
            savingState.value = false
        }
    }
}
