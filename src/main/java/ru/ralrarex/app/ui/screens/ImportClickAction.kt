/*
 * Click handler that starts importing a playlist from the URL typed into the shared field. It
 * trims the text, skips blank input, marks the import as running and clears the old error, then
 * launches ImportLinkCoroutine in the given scope with every shared state it updates.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.PotiPlaylistDetails

internal class ImportClickAction(
    private val scope: CoroutineScope,
    private val importUrl: MutableState<String>,
    private val importing: MutableState<Boolean>,
    private val importError: MutableState<String>,
    private val showImport: MutableState<Boolean>,
    private val refreshKey: MutableState<Int>,
    private val detailsLoading: MutableState<Boolean>,
    private val details: MutableState<PotiPlaylistDetails?>,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val url = importUrl.value.trim()
        // Whitespace-only input such as "  " trims to empty, so no state changes and nothing is
        // launched.
        if (url.isEmpty()) return
        // Set before the launch so the busy state shows immediately; ImportLinkCoroutine sets it
        // back to false on both success and failure.
        importing.value = true
        importError.value = ""
        scope.launch {
            ImportLinkCoroutine(
                url,
                importing,
                showImport,
                importUrl,
                refreshKey,
                detailsLoading,
                details,
                error,
                notice,
                importError,
            )()
        }
    }
}
