/*
 * Serializable support-thread message whose fields all have defaults, so missing keys decode to
 * empty strings or zero; the two flags and the timestamp go through custom serializers.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SupportMessage(
    val id: String = "",
    val ticket_id: String = "",
    val user_id: String = "",
    val text: String = "",
    @Serializable(with = FlexibleIntValueSerializer::class) val is_admin: Int = 0,
    @Serializable(with = FlexibleIntValueSerializer::class) val is_system: Int = 0,
    @Serializable(with = FlexibleLongSerializer::class) val timestamp: Long = 0
)
