/*
 * Imports a playlist from a link through the repository and applies the result to shared Compose
 * state. On success it hides the import view, empties the URL field, bumps the refresh key and
 * passes the new playlist's id to openPlaylist; on failure the view stays shown with an error
 * message.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.data.PotiRepository

internal class ImportLinkCoroutine(
    private val url: String,
    private val importing: MutableState<Boolean>,
    private val showImport: MutableState<Boolean>,
    private val importUrl: MutableState<String>,
    private val refreshKey: MutableState<Int>,
    private val detailsLoading: MutableState<Boolean>,
    private val details: MutableState<PotiPlaylistDetails?>,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val importError: MutableState<String>,
) {
    suspend operator fun invoke() {
        PotiRepository.importLink(url)
            .onSuccess { imported ->
                importing.value = false
                showImport.value = false
                importUrl.value = ""
                refreshKey.value += 1
                // Runs after the refresh bump and receives the imported playlist's id along with
                // the details, loading, error and notice states.
                openPlaylist(detailsLoading, details, error, notice, imported.id)
            }
            .onFailure {
                // Reset on the failure path too, so the import button leaves its busy state
                // whatever the outcome.
                importing.value = false
                importError.value = it.message ?: "Не удалось импортировать"
            }
    }
}
