/*
 * Holds one dialog list row: its peer, title, user, last message, flags and unread count.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.User

data class DialogItem(

    val peerId: String,

    val title: String,

    val user: User?,

    val last: Message,

    val isGroup: Boolean,

    val isFavorite: Boolean,

    val unread: Int,

)
