/*
 * Reads a picked file on the IO dispatcher while the busy flag is set, then adds the resulting
 * entry through the view model; read or add failures go to setError.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.User

internal suspend fun addPickedFile(
    busy: MutableState<Boolean>,
    context: Context,
    uri: Uri,
    user: User,
    vm: AppViewModel,

    setError: (String) -> Unit,
) {
    busy.value = true
    val result = withContext(Dispatchers.IO) { readPickedFile(context, uri, user) }
    // readPickedFile returns errors inside its Result rather than throwing them, so a failed read
    // still reaches this reset; the flag covers only the read, not the add.
    busy.value = false
    result.onSuccess { file ->
        vm.addSharedFile(file).onFailure { setError(it.message ?: "Ошибка") }
    }.onFailure { setError(it.message ?: "Ошибка") }
}
