/*
 * Guards and starts a community post submission as a plain callback. Calls made while busy are
 * ignored, and a blank title or content only sets the error message. Otherwise it marks busy and
 * launches CommunityPostSubmit in the given scope with the shared states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.MediaItem

internal class CommunityPostSubmitAction(
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val titleState: MutableState<String>,
    private val contentState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val vm: AppViewModel,
    private val community: Community,
    private val onDone: () -> Unit,
    private val mediaState: MutableState<List<MediaItem>>,
) : () -> Unit {
    override fun invoke() {
        if (busyState.value) return
        if (titleState.value.isBlank() || contentState.value.isBlank()) {
            errorState.value = "Заполни поля"
            return
        }
        // Set before launching, so a second call made before the coroutine runs already sees busy
        // and returns.
        busyState.value = true
        scope.launch { CommunityPostSubmit(vm, community, onDone, titleState, contentState, mediaState, busyState, errorState)(this) }
    }
}
