/*
 * Serializable single-ticket reply; absent JSON keys fall back to an unsuccessful, empty result.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TicketResponse(
    val success: Boolean = false,
    val ticket: SupportTicket? = null,
    val error: String? = null
)
