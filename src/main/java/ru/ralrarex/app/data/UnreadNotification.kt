/*
 * Plain, non-serialized holder of an unread item's id, sender id, sender name and preview.
 */
package ru.ralrarex.app.data

data class UnreadNotification(
    val id: String,
    val fromId: String,
    val senderName: String,
    val preview: String
)
