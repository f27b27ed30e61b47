/*
 * Holds a playlist's fields; all but id and title have defaults, so those two alone build one.
 */
package ru.ralrarex.app.data

data class PotiPlaylist(
    val id: String,
    val title: String,
    val cover: String = "",
    val count: Int = 0,
    val ownerId: String = "",
    val ownerName: String = "",
    val isMine: Boolean = false,
    val isSystem: Boolean = false,
    val isSaved: Boolean = false,
    val createdAt: Long = 0L
)
