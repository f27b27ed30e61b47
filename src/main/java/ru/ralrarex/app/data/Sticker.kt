/*
 * Holds one sticker's data as a serializable value; the pack and author fields may be null.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a field is missing from the input.
 */
@Serializable
data class Sticker(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val packId: String? = null,      // к какому паку относится
    val packName: String? = null,
    val authorId: String? = null,
    val authorName: String? = null,
    val createdAt: Long = 0L
)
