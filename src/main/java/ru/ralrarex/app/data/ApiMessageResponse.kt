/*
 * Holds a serializable reply carrying messages and chat statuses, plus timeout and error fields.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates omitted keys; timestamp and version default to
 * "0".
 */
@Serializable
data class ApiMessageResponse(
    val messages: List<Message> = emptyList(),
    val chatStatuses: List<ChatStatus> = emptyList(),
    val maxTimestamp: String = "0",
    val version: String = "0",
    val timeout: Boolean = false,
    val error: String? = null
)
