/*
 * Serializable sticker reply; absent fields default to false, an empty list and null.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class StickersResponse(
    val ok: Boolean = false,
    val stickers: List<Sticker> = emptyList(),
    val error: String? = null
)
