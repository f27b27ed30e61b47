/*
 * Serializable record of one post comment; each property has a default, so keys missing from the
 * input decode to those defaults.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * timestamp is read through FlexibleLongSerializer, not the built-in Long serializer.
 */
@Serializable
data class PostComment(
    val id: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val authorAvatar: String = "",
    val content: String = "",
    @Serializable(with = FlexibleLongSerializer::class)
    val timestamp: Long = 0L,
    val likes: List<String> = emptyList()
)
