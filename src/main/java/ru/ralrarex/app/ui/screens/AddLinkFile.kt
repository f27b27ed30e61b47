/*
 * Builds a public link entry stamped with the user's id, name and avatar and hands it to the view
 * model, passing any failure message to setError.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SharedFile
import ru.ralrarex.app.data.User

internal suspend fun addLinkFile(
    vm: AppViewModel,
    name: String,
    caption: String,
    url: String,
    user: User,

    setError: (String) -> Unit,
) {
    val file = SharedFile(
        id = System.currentTimeMillis().toString() + "-" + (1000..9999).random(),
        type = "link",
        name = name,
        caption = caption,
        mime = "link",
        url = url,
        authorId = user.id,
        authorName = user.username,
        authorAvatar = user.avatar,
        visibility = "public",
        timestamp = System.currentTimeMillis(),
    )
    vm.addSharedFile(file).onFailure { setError(it.message ?: "Ошибка") }
}
