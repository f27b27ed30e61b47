/*
 * Builds a click handler that closes the delete confirmation and then deletes the community
 * asynchronously in the given scope. On success it calls onDeleted. On failure it writes the
 * exception message, or a fixed fallback, into error.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community

internal fun DeleteCommunityClick(
    scope: CoroutineScope,
    confirmDelete: MutableState<Boolean>,
    vm: AppViewModel,
    community: Community,
    onDeleted: () -> Unit,
    error: MutableState<String>
): () -> Unit {
    return {
        // The dialog closes before the launch, so it is dismissed while deletion is still running.
        confirmDelete.value = false
        scope.launch {
            val result = vm.deleteCommunity(community.id)
            if (result.isSuccess) onDeleted() else error.value = result.exceptionOrNull()?.message ?: "Ошибка"
        }
    }
}
