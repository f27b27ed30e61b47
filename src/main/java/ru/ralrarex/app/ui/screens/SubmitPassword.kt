/*
 * Sends the password change through the view model and reports the outcome by setting success or
 * error.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.AppViewModel

internal suspend fun submitPassword(
    model: AppViewModel,
    userId: String,
    password: MutableState<String>,
    oldPassword: MutableState<String>,
    busy: MutableState<Boolean>,
    success: MutableState<Boolean>,
    error: MutableState<String>,
) {
    val result = model.setPassword(userId, password.value, oldPassword.value)
    // Cleared before the result is checked, so busy ends on both success and failure.
    busy.value = false
    if (result.isSuccess) {
        success.value = true
    }
    result.exceptionOrNull()?.let { error.value = it.message ?: "Не удалось сменить пароль" }
}
