/*
 * Serializable repost record; fields missing from the input decode to empty strings or zero.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RepostEntry(
    val userId: String = "",
    val username: String = "",
    @Serializable(with = FlexibleLongSerializer::class)
    val timestamp: Long = 0,
)
