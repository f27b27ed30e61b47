/*
 * Holds one support ticket, with its summary fields and message list, as a kotlinx.serialization
 * data class.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes; timestamps and message
 * count go through their own serializers.
 */
@Serializable
data class SupportTicket(
    val id: String = "",
    val user_id: String = "",
    val title: String = "",
    val category: String = "general",
    val status: String = "open",
    @Serializable(with = FlexibleLongSerializer::class)
    val created_at: Long = 0L,
    @Serializable(with = FlexibleLongSerializer::class)
    val updated_at: Long = 0L,
    @Serializable(with = FlexibleIntValueSerializer::class)
    val message_count: Int = 0,
    val last_message: String = "",
    @Serializable(with = FlexibleLongSerializer::class)
    val last_message_time: Long = 0L,
    val messages: List<SupportMessage> = emptyList()
)
