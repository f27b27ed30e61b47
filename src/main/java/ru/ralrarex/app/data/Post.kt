/*
 * Describes one post as a kotlinx serializable record, and every property has a default, so input
 * missing a key still decodes to empty strings, empty lists, zero, false or null.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * The three time fields use the flexible serializers instead of plain Long decoding, and editedAt
 * and expiresAt stay null when absent while timestamp falls back to 0.
 */
@Serializable
data class Post(
    val id: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val authorAvatar: String = "",
    val title: String = "",
    val content: String = "",
    val media: List<MediaItem> = emptyList(),
    @Serializable(FlexibleLongSerializer::class)
    val timestamp: Long = 0L,
    val likes: List<String> = emptyList(),
    val comments: List<PostComment> = emptyList(),
    val reposts: List<RepostEntry> = emptyList(),
    val communityId: String? = null,
    val communityName: String? = null,
    @Serializable(FlexibleNullableLongSerializer::class)
    val editedAt: Long? = null,
    val editedByAdmin: Boolean = false,
    val deletedComments: List<String> = emptyList(),
    // Устаревший пост
    val old: Boolean = false,
    // Когда пост исчезнет
    @Serializable(FlexibleNullableLongSerializer::class)
    val expiresAt: Long? = null
)
