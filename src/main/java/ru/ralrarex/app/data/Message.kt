package ru.ralrarex.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so a payload missing any key still decodes, and an absent kind reads
 * as "text". Code that tells group messages apart should read effectiveGroupId, because there a
 * blank groupId counts as no group.
 */
@Serializable
data class Message(
    val id: String = "",
    val fromUserId: String = "",
    val toUserId: String = "",
    val kind: String = "text",
    val text: String = "",
    val media: List<MediaItem> = emptyList(),
    @Serializable(with = FlexibleLongSerializer::class) val timestamp: Long = 0L,
    val groupId: String? = null,
    val groupName: String? = null,
    val members: List<String> = emptyList(),
    // Null until the message is edited.
    @Serializable(with = FlexibleNullableLongSerializer::class) val editedAt: Long? = null,
    // Sticker fields, set for sticker messages.
    val stickerUrl: String? = null,
    val stickerName: String? = null,
    val stickerPackId: String? = null,
    // Null/blank means no link preview.
    val linkUrl: String? = null,
    val voiceUrl: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val duration: Int? = null,
    // Kept as raw JSON.
    val reactions: JsonElement? = null,
    val replyTo: ReplyTo? = null,
    // Ids of the users that have read the message.
    val readBy: List<String> = emptyList(),
    @Serializable(with = FlexibleNullableLongSerializer::class) val readAt: Long? = null,
) {
    /** The group id, or null when it is missing or blank. */
    val effectiveGroupId: String?
        get() = groupId?.takeIf { it.isNotBlank() }

    /** Pictures among the attachments; files are the attachments that are neither pictures nor videos. */
    val photos: List<MediaItem>
        get() = media.filter { it.type.startsWith("image") }
    val files: List<MediaItem>
        get() = media.filter { !it.type.startsWith("image") && !it.type.startsWith("video") }

    /** The round video of a video note ("video_note" or "group_video_note"), else null. */
    val noteUrl: String?
        get() = if (kind.endsWith("video_note")) media.firstOrNull()?.url else null
}
