/*
 * Stateless singleton function that maps a SupportTicket to its id string.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.SupportTicket

internal object TicketIdSelector : (SupportTicket) -> String {
    override fun invoke(ticket: SupportTicket): String = ticket.id
}
