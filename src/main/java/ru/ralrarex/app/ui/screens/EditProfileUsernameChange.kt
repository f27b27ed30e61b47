/*
 * Stores each edited nickname raw, and the save action trims and length-checks it later.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EditProfileUsernameChange(
    private val username: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        username.value = it
    }
}
