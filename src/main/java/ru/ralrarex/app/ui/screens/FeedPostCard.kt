package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Comment
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbTextButton
import ru.ralrarex.app.ui.components.formatPostDate
import ru.ralrarex.app.ui.components.postPreview
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * The post card of the feed, the post page, communities, profile and search. The positional order
 * is the one PostItemContent passes; other callers name what they have and keep the rest.
 * onShare is the repost button and onSendToChat the share-to-chat button, shown only when given.
 * Without their own handler, like, repost, comments, photos and videos open the post. A long text
 * is cut to a preview until expanded; "read more" uses onToggleExpanded or opens the post.
 */
@Composable
fun FeedPostCard(
    post: Post,
    isMember: Boolean = true,
    onJoinCommunity: (String) -> Unit = {},
    authorUser: User? = null,
    me: User? = null,
    compact: Boolean = false,
    expanded: Boolean = false,
    onToggleExpanded: (() -> Unit)? = null,
    onPostClick: () -> Unit = FeedPostCardNoPostClick,
    onOpenProfile: (String) -> Unit = FeedPostCardNoOpenProfile,
    onLike: () -> Unit = onPostClick,
    onShare: () -> Unit = onPostClick,
    onComment: () -> Unit = onPostClick,
    onSendToChat: (() -> Unit)? = null,
    onOpenImage: (String) -> Unit = { onPostClick() },
    onOpenVideo: (String) -> Unit = { onPostClick() },
    autoMedia: Boolean = true,
    showActions: Boolean = true,
    meId: String? = me?.id,
) {
    val images = post.media.filter { it.type.startsWith("image/") }
    val videos = post.media.filter { it.type.startsWith("video/") }
    // postPreview cuts after 260 characters, so only longer texts get the toggle.
    val long = post.content.trim().length > 260
    FmbCard(Modifier.clickable(onClick = onPostClick)) {
        PostHeaderContent(post, onOpenProfile, authorUser)
        val communityId = post.communityId
        // Only a post of a community the viewer is not in offers to join it.
        if (!isMember && !communityId.isNullOrBlank()) {
            FmbTextButton("Вступить в ${post.communityName ?: "часть ФМБ"}") { onJoinCommunity(communityId) }
        }
        if (post.title.isNotBlank()) {
            Text(
                post.title, color = FmbColors.text, style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)
            )
        }
        if (post.content.isNotBlank()) {
            // The compact feed keeps a collapsed text to three lines.
            Text(
                if (expanded) post.content else postPreview(post.content),
                color = FmbColors.text, style = MaterialTheme.typography.bodyMedium,
                maxLines = if (compact && !expanded) 3 else Int.MAX_VALUE, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 6.dp)
            )
            if (long && !expanded) FmbTextButton("Читать дальше", onToggleExpanded ?: onPostClick)
            else if (long && onToggleExpanded != null) FmbTextButton("Свернуть", onToggleExpanded)
        }
        if (compact && post.media.isNotEmpty()) {
            // The compact feed shows no previews, only how many attachments there are.
            Text("Вложений: ${post.media.size}", color = FmbColors.dim, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp))
        } else {
            if (images.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Without auto media no photo loads until asked for: the tap opens the first one.
                if (autoMedia) PostImages(images, onOpenImage)
                else FmbTextButton("Фото: ${images.size} — показать") { onOpenImage(images.first().url) }
            }
            videos.forEach { VideoItemContent(it, onOpenVideo) }
        }
        if (showActions) {
            // Likes hold user ids and reposts user entries, so a signed-out viewer never sees them lit.
            val liked = meId != null && post.likes.contains(meId)
            val reposted = meId != null && post.reposts.any { it.userId == meId }
            Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                PostAction(if (liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, "Нравится", post.likes.size, if (liked) FmbColors.red else FmbColors.muted, onLike)
                PostAction(Icons.AutoMirrored.Filled.Comment, "Комментарии", post.comments.size, FmbColors.muted, onComment)
                PostAction(Icons.Filled.Repeat, "Репост", post.reposts.size, if (reposted) FmbColors.accent else FmbColors.muted, onShare)
                if (onSendToChat != null) PostAction(Icons.AutoMirrored.Filled.Send, "Отправить в сообщения", null, FmbColors.muted, onSendToChat)
            }
        }
    }
}

/** The shape the profile's post list calls: its names are mapped onto the card above. */
@Composable
fun FeedPostCard(
    post: Post,
    author: User?,
    currentUser: User?,
    onOpenPost: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onToggleLike: () -> Unit,
    onOpenComments: () -> Unit,
) = FeedPostCard(
    post, authorUser = author, me = currentUser, onPostClick = onOpenPost, onOpenProfile = onOpenProfile,
    onLike = onToggleLike, onComment = onOpenComments,
)

/** Author avatar and name (both open the profile), then date, community and an edit mark. */
@Composable
internal fun PostHeaderContent(post: Post, onOpenProfile: (String) -> Unit, author: User?) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.clickable { onOpenProfile(post.authorId) }) {
            FmbAvatar(author, post.authorName, 36)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                post.authorName.ifBlank { author?.username ?: "" }, color = FmbColors.text,
                style = MaterialTheme.typography.titleSmall, modifier = Modifier.clickable { onOpenProfile(post.authorId) }
            )
            val meta = listOfNotNull(
                formatPostDate(post.timestamp).ifBlank { null },
                post.communityName?.ifBlank { null },
                if (post.editedAt != null) "изменено" else null,
            ).joinToString(" · ")
            Text(meta, color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** A video is not loaded in the list: a tile with a play mark hands its url to onOpen. */
@Composable
internal fun VideoItemContent(video: MediaItem, onOpen: (String) -> Unit) {
    Box(
        Modifier.fillMaxWidth().padding(top = 8.dp).height(180.dp).background(FmbColors.panel2)
            .border(0.5.dp, FmbColors.border).clickable { onOpen(video.url) },
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Filled.PlayArrow, contentDescription = "Смотреть видео", tint = FmbColors.accent, modifier = Modifier.size(40.dp))
            Text(video.name?.ifBlank { null } ?: "Видео", color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** One action of the card's bottom row: icon and, where it has one, its count. */
@Composable
private fun PostAction(icon: ImageVector, label: String, count: Int?, tint: Color, onClick: () -> Unit) {
    Row(
        Modifier.clickable(onClick = onClick).padding(end = 18.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(20.dp), tint = tint)
        if (count != null) {
            Spacer(Modifier.width(5.dp))
            Text(count.toString(), color = FmbColors.muted, style = MaterialTheme.typography.labelMedium)
        }
    }
}
