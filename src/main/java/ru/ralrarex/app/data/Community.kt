/*
 * Serializable community record that holds members as nested records and requests as plain
 * strings.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing keys, and privacy falls back to
 * public.
 */
@Serializable
data class Community(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val privacy: String = "public",
    val ownerId: String = "",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val members: List<CommunityMember> = emptyList(),
    val requests: List<String> = emptyList()
)
