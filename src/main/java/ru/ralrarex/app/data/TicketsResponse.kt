/*
 * Serializable ticket-list reply; absent keys decode as unsuccessful with an empty list.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TicketsResponse(
    val success: Boolean = false,
    val tickets: List<SupportTicket> = emptyList(),
    val error: String? = null
)
