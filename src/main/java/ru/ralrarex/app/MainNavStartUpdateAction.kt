/*
 * Wraps the update download-and-install step as a no-argument callback over shared Compose state.
 * The class only forwards its six fields to mainNavStartUpdate, which checks the offer and
 * progress, then launches the download; results return through updateFile, updateProgress and
 * updateError.
 */
package ru.ralrarex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.util.AppUpdater

class MainNavStartUpdateAction(
    private val updateScope: CoroutineScope,
    private val updateInfo: MutableState<AppUpdater.VersionInfo?>,
    private val updateProgress: MutableState<Int?>,
    private val updateError: MutableState<String>,
    private val updateContext: Context,
    private val updateFile: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        mainNavStartUpdate(
            updateScope,
            updateInfo,
            updateProgress,
            updateError,
            updateContext,
            updateFile
        )
    }
}

/**
 * Downloads the offered version with its percentage in updateProgress (null again when done), then
 * hands the file to the system installer; a failure goes to updateError. A running download
 * ignores further taps.
 */
internal fun mainNavStartUpdate(
    updateScope: CoroutineScope,
    updateInfo: MutableState<AppUpdater.VersionInfo?>,
    updateProgress: MutableState<Int?>,
    updateError: MutableState<String>,
    updateContext: Context,
    updateFile: MutableState<File?>
) {
    // With no version offered, a tap does nothing.
    val info = updateInfo.value ?: return
    if (updateProgress.value != null) return
    updateError.value = ""
    // Setting 0 before launching makes the guard above reject later taps straight away.
    updateProgress.value = 0
    updateScope.launch {
        AppUpdater.download(updateContext, info, UpdateProgressListener(updateProgress))
            .onSuccess { file ->
                updateFile.value = file
                // Cleared before install, so the UI leaves the download state even if installation
                // cannot start.
                updateProgress.value = null
                AppUpdater.install(updateContext, file).onFailure { updateError.value = it.message ?: "Не удалось запустить установку" }
            }
            .onFailure {
                updateProgress.value = null
                // A fixed message is used when the exception carries none.
                updateError.value = it.message ?: "Не удалось скачать обновление"
            }
    }
}
