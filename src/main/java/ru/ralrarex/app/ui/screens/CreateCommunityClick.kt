/*
 * Builds a click handler that checks the entered name, then creates a community in a coroutine,
 * setting a busy flag and reporting either success or an error.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel

private fun CreateCommunityClick(
    scope: CoroutineScope,
    nameState: MutableState<String>,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>,
    vm: AppViewModel,
    onCreated: () -> Unit,
    descriptionState: MutableState<String>,
    privacyState: MutableState<String>,
): () -> Unit = {
    val name = nameState.value.trim()
    if (name.length < 2) {
        // A name shorter than two characters after trimming, e.g. " a ", is rejected and nothing
        // is launched.
        errorState.value = "Название минимум 2 символа"
    } else {
        busyState.value = true
        scope.launch {
            // The name is read again here instead of reusing the checked value.
            val trimmedName = nameState.value.trim()
            val desc = descriptionState.value.trim()
            val priv = privacyState.value
            val result = vm.createCommunity(trimmedName, desc, priv)
            // The busy flag is cleared on both outcomes.
            busyState.value = false
            if (result.isSuccess) {
                onCreated()
            } else {
                // A failure without a message falls back to the generic "Ошибка" text.
                errorState.value = result.exceptionOrNull()?.message ?: "Ошибка"
            }
        }
    }
}
