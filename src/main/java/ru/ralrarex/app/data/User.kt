/*
 * Defines a serializable user record in which every field has a default value, so decoding input
 * that omits some fields still yields a complete object.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * When absent, nullable fields such as premiumUntil and vipUntil stay null, role falls back to
 * "user", and counters and timestamps start at zero.
 */
@Serializable
data class User(
    val id: String = "",
    val username: String = "",
    val avatar: String = "",
    val avatarBorderColor: String? = null,
    val following: List<String> = emptyList(),
    val blockedUsers: List<String> = emptyList(),
    val createdAt: Long = 0L,
    val lastSeen: Long = 0L,
    val isAdmin: Boolean = false,
    val isModerator: Boolean = false,
    val role: String = "user",
    val points: Int = 0,
    val premiumUntil: Long? = null,
    val vipUntil: Long? = null,
    val email: String? = null,
    val emailVerified: Boolean = false,
    val generatedId: String? = null,
    val bio: String = "",
    val banner: String? = null,
    val pointsUpdatedAt: Long = 0L,
    val hideOnline: Boolean = false,
    val stickers: List<Sticker> = emptyList()
)
