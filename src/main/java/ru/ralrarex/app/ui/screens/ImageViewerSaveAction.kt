/*
 * Starts an image download when invoked, one save at a time. The shared savingState flag blocks
 * re-entry while the save coroutine runs. The coroutine calls MediaSaver.save and reports the
 * returned Result in a long Toast.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.util.MediaSaver

internal class ImageViewerSaveAction(
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val url: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Ignores taps while a previous save is still running.
        if (savingState.value) return
        savingState.value = true
        scope.launch {
            // Falls back to JPEG when no MIME type can be derived from the URL.
            val mime = MediaSaver.mimeFromUrl(url) ?: "image/jpeg"
            // The file name is "fmb-" plus the current time in milliseconds.
            val name = "fmb-${System.currentTimeMillis()}"
            val result = MediaSaver.save(
                context,
                url,
                mime,
                name,
            )
            result
                .onSuccess { path ->
                    Toast.makeText(context, "Сохранено в Загрузки: $path", Toast.LENGTH_LONG).show()
                }
                .onFailure { err ->
                    Toast.makeText(
                        context,
                        err.message ?: "Не удалось скачать",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            // Cleared only after the Toast is shown, so the next invoke can start a new save.
            savingState.value = false
        }
    }
}
