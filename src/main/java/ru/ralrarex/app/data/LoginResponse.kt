/*
 * Holds the result of a login request, decoded with kotlinx.serialization.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode as false or null.
 */
@Serializable
data class LoginResponse(
    val ok: Boolean = false,
    val user: User? = null,
    val authToken: String? = null,
    val needsPassword: Boolean = false,
    val userId: String? = null,
    val username: String? = null,
    val error: String? = null
)
