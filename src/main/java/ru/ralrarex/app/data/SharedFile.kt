/*
 * Holds one shared file's metadata, author details and access lists as a kotlinx-serializable
 * record, with the timestamp decoded by a custom serializer.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a key still decodes, with visibility set to
 * "public" and empty access lists.
 */
@Serializable
data class SharedFile(
    val id: String = "",
    val type: String = "file",
    val name: String = "",
    val caption: String = "",
    val mime: String = "",
    val size: Long = 0L,
    val url: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val authorAvatar: String = "",
    val visibility: String = "public",
    val allowedUserIds: List<String> = emptyList(),
    val allowedUsernames: List<String> = emptyList(),
    @Serializable(FlexibleLongSerializer::class) val timestamp: Long = 0L
)
