/*
 * Validates the new password before submitting: short or mismatched input sets an error, otherwise
 * busy is raised and submission runs in a coroutine.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel

internal fun submitPasswordClick(
    scope: CoroutineScope,
    password: MutableState<String>,
    error: MutableState<String>,
    password2: MutableState<String>,
    busy: MutableState<Boolean>,
    model: AppViewModel,
    userId: String,
    oldPassword: MutableState<String>,
    success: MutableState<Boolean>,
): () -> Unit = {
    when {
        // The length check runs first, so a 5-character password reports length even if the two
        // fields differ.
        password.value.length < 6 -> error.value = "Пароль минимум 6 символов"
        password.value != password2.value -> error.value = "Пароли не совпадают"
        else -> {
            // Set before launching so the label shows progress at once; submitPassword clears it
            // when done.
            busy.value = true
            scope.launch {
                submitPassword(model, userId, password, oldPassword, busy, success, error)
            }
        }
    }
}
