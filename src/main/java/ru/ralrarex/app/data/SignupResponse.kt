package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/** Ответ на регистрацию. */
@Serializable
data class SignupResponse(
    val ok: Boolean = false,
    val user: User? = null,
    val authToken: String? = null,
    val error: String? = null
)
