/*
 * Decoded response carrying a user or an error; missing fields default to failure.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UserEnvelope(
    val ok: Boolean = false,
    val user: User? = null,
    val error: String? = null,
)
