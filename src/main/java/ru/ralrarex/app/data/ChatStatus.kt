/*
 * Serializable status record between a sender and a recipient user; missing fields take their
 * defaults when decoded.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * The active and timestamp fields use custom serializers instead of the default Boolean and Long
 * ones.
 */
@Serializable
data class ChatStatus(
    val id: String = "",
    val fromUserId: String = "",
    val toUserId: String = "",
    val type: String = "",
    @Serializable(with = FlexibleBooleanSerializer::class)
    val active: Boolean = true,
    @Serializable(with = FlexibleLongSerializer::class)
    val timestamp: Long = 0L
)
