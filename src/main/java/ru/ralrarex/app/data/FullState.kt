/*
 * Holds a serializable snapshot of app state; every field has a default, so decoding accepts
 * missing keys.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Снимок состояния приложения.
 * Все поля опциональны.
 */
@Serializable
data class FullState(
    val version: String = "0",
    val authenticated: Boolean = false,
    val viewerId: String = "",
    val users: List<User> = emptyList(),
    val posts: List<Post> = emptyList(),
    val sharedFiles: List<SharedFile> = emptyList(),
    val communities: List<Community> = emptyList(),
    val directMessages: List<Message> = emptyList(),
    val chatStatuses: List<ChatStatus> = emptyList(),
) {
    /**
     * Scans the list in order, so with duplicate ids the earliest entry wins; no match gives null.
     */
    fun user(id: String): User? = users.firstOrNull { it.id == id }
}
