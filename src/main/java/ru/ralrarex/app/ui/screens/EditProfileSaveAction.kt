/*
 * Validates the nickname, then sets busy and passes onSave a copy of the original user. In that
 * copy, username and bio are trimmed, and avatar and border color are taken as they are. Every
 * other field keeps its original value.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.User

internal class EditProfileSaveAction(
    private val onSave: (User) -> Unit,
    private val user: User,
    private val username: MutableState<String>,
    private val error: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val bio: MutableState<String>,
    private val avatar: MutableState<String>,
    private val borderColor: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The length check runs after trimming, so " a " trims to length 1, shows the error and
        // returns without calling onSave.
        if (username.value.trim().length < 2) {
            error.value = "Ник минимум 2 символа"
            return
        }
        busy.value = true
        onSave(
            user.copy(
                username = username.value.trim(),
                bio = bio.value.trim(),
                avatar = avatar.value,
                avatarBorderColor = borderColor.value,
            )
        )
    }
}
