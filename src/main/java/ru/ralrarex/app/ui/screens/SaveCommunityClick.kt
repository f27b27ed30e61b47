/*
 * Builds a save handler that checks the trimmed name, then saves a copy of the community with the
 * edited name, description and privacy in the given scope. The busy flag blocks repeat clicks
 * while a save is running, and failures are reported through error.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community

internal fun SaveCommunityClick(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    name: MutableState<String>,
    error: MutableState<String>,
    vm: AppViewModel,
    community: Community,
    description: MutableState<String>,
    privacy: MutableState<String>
): () -> Unit {
    return {
        // Clicks while busy do nothing, so only one save runs at a time.
        if (!busy.value) {
            val nm = name.value.trim()
            // A name of "  a " trims to length 1 and is rejected without saving.
            if (nm.length < 2) {
                error.value = "Название минимум 2 символа"
            } else {
                busy.value = true
                scope.launch {
                    val r = vm.saveCommunity(
                        community.copy(
                            name = name.value.trim(),
                            description = description.value.trim(),
                            privacy = privacy.value
                        )
                    )
                    // Busy is reset before the result is checked, so a failed save can be retried.
                    busy.value = false
                    if (r.isFailure) error.value = r.exceptionOrNull()?.message ?: "Ошибка"
                }
            }
        }
    }
}
