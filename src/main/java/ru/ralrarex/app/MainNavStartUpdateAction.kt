package ru.ralrarex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.util.AppUpdater

/**
 * Wraps mainNavStartUpdate as a no-argument callback. The state holders passed in are shared with
 * whoever reads progress, errors and the file.
 */
class MainNavStartUpdateAction(
    private val updateScope: CoroutineScope,
    private val updateInfo: MutableState<AppUpdater.VersionInfo?>,
    private val updateProgress: MutableState<Int>,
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
