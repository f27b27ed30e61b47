package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/** Участник сообщества; role — "admin", "moderator" или "member". */
@Serializable
data class CommunityMember(
    val userId: String = "",
    val role: String = "member",
    val joinedAt: Long = 0L,
)
