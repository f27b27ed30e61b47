/*
 * Saves an edited user through the view model and sets the edit flag to false only when the save
 * reports success.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.User

internal suspend fun saveProfileAndCloseEdit(
    vm: AppViewModel,
    updated: User,
    showEditDelegate: MutableState<Boolean>,
) {
    val result = vm.saveProfile(updated)
    if (result.isSuccess) {
        showEditDelegate.value = false
    }
}
