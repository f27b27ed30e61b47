/*
 * Deletes one playlist through the repository and reports the outcome through shared Compose
 * state; it suspends, so it must run inside a coroutine, as ConfirmDeletePlaylistAction does.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.data.PotiRepository

internal class DeletePlaylistCoroutine(
    private val target: PotiPlaylist,
    private val details: MutableState<PotiPlaylistDetails?>,
    private val refreshKey: MutableState<Int>,
    private val notice: MutableState<String?>,
) {
    suspend operator fun invoke() {
        PotiRepository.delete(target.id)
            .onSuccess {
                details.value = null
                // Bumping the key, e.g. from 3 to 4, gives anything keyed on it a new value; on
                // failure nothing here changes except the notice.
                refreshKey.value += 1
                notice.value = "Плейлист удалён"
            }
            .onFailure { notice.value = it.message ?: "Не удалось удалить плейлист" }
    }
}
