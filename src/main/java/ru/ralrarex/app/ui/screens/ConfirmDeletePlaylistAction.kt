/*
 * Click handler that confirms deleting one playlist: it clears the pending confirmation target,
 * then launches DeletePlaylistCoroutine in the given scope with the target and the shared details,
 * refresh and notice states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiPlaylistDetails

internal class ConfirmDeletePlaylistAction(
    private val scope: CoroutineScope,
    private val confirmDelete: MutableState<PotiPlaylist?>,
    private val target: PotiPlaylist,
    private val details: MutableState<PotiPlaylistDetails?>,
    private val refreshKey: MutableState<Int>,
    private val notice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Cleared before the launch, so the confirmation state resets at once instead of waiting
        // for the repository call.
        confirmDelete.value = null
        scope.launch {
            DeletePlaylistCoroutine(target, details, refreshKey, notice)()
        }
    }
}
