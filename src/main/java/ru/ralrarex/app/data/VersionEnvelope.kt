/*
 * Decoded version response; absent fields yield ok false and version "0".
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class VersionEnvelope(
    val ok: Boolean = false,
    val version: String = "0",
    val error: String? = null,
)
