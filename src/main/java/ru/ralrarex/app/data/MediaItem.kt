/*
 * Serializable media record; every field has a default, so decoding succeeds when any key is
 * absent.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MediaItem(
    val type: String = "",
    val url: String = "",
    val name: String? = null,
    val mime: String? = null,
    val size: Long = 0,
)
