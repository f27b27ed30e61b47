package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/** Общий ответ { "ok": true } или { "success": true }. */
@Serializable
data class SimpleResponse(
    val ok: Boolean = false,
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
