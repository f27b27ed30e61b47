/*
 * Renders one chat message and plays round video notes. MessageBubble shows exactly one content
 * kind per message, checked in fixed order: video note, then voice, then sticker, then the general
 * mix of photos, videos, files, text and link. Below that it adds reaction chips and a status
 * line. Three dropdown menus hang off local state: the long-press actions menu, the emoji picker
 * and the photo save/share menu. Playback, downloads, selection and every action belong to the
 * caller and come in as flags and callbacks. VideoNotePlayer is the only part with state of its
 * own: one ExoPlayer per note URL, which reports its position through onNoteSeek.
 */
package ru.ralrarex.app.ui.screens

import androidx.annotation.OptIn
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import ru.ralrarex.app.data.JsonHelpers
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.StickerThumb
import ru.ralrarex.app.ui.components.formatTime
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors

/** Emojis offered in a message's reaction picker. */
private val REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🔥")

/**
 * Formats whole seconds as minutes and zero-padded seconds, for example 125 becomes "2:05" and 7
 * becomes "0:07".
 */
private fun clock(seconds: Int) = "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * One message of the chat. A long press opens its actions (in selection mode a tap or long press
 * toggles it); a picture opens the viewer and its long press offers saving or sharing.
 */
@kotlin.OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageBubble(
    message: Message,
    sender: User?,
    me: User?,
    isGroup: Boolean,
    playing: Boolean,
    downloadingVoice: Boolean,
    downloadProgress: Float,
    voiceProgress: Float,
    onReply: () -> Unit,
    onReaction: (String) -> Unit,
    onDelete: () -> Unit,
    onImage: (String) -> Unit,
    onVideoPlay: (String) -> Unit,
    onVoicePlay: (String) -> Unit,
    selectionMode: Boolean,
    selected: Boolean,
    onSelectionToggle: () -> Unit,
    onEdit: () -> Unit,
    onForward: () -> Unit,
    onSticker: () -> Unit,
    onFile: (MediaItem) -> Unit,
    onSaveImage: (String) -> Unit,
    onShareImage: (String) -> Unit,
    onReadInfo: () -> Unit,
    onSelectFromMenu: () -> Unit,
    isNewIncoming: Boolean,
    isNotePlayingThis: Boolean,
    onPlayNote: () -> Unit,
    onStopNote: () -> Unit,
    notePositionThis: Int,
    notePlayingThis: Boolean,
    onNoteSeek: (Int, Boolean) -> Unit,
) {
    // System messages of a group are drawn as centred dim text and return early, so they get no
    // bubble, menus, reactions or status line.
    if (message.kind == "group_system") {
        Text(
            message.text,
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            color = FmbColors.dim,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
        )
        return
    }
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // When me is null, no message counts as mine. That hides edit and read info, and leaves delete
    // to the admin check.
    val mine = me != null && message.fromUserId == me.id
    // actionsOpen drives the long-press menu and reactionsOpen drives the emoji picker. imageMenu
    // holds the URL of a long-pressed photo, and any non-null value opens the save/share menu for
    // that photo.
    val actionsOpen = remember { mutableStateOf(false) }
    val reactionsOpen = remember { mutableStateOf(false) }
    val imageMenu = remember { mutableStateOf<String?>(null) }
    // These properties are copied into locals so that the null checks in the when below smart-cast
    // them to non-null values.
    val noteUrl = message.noteUrl
    val voiceUrl = message.voiceUrl
    val stickerUrl = message.stickerUrl
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) FmbColors.accentSoft else Color.Transparent)
            .padding(horizontal = 10.dp, vertical = 3.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox appears only in selection mode, and it calls the same toggle as tapping the
        // bubble.
        if (selectionMode) Checkbox(checked = selected, onCheckedChange = { onSelectionToggle() })
        Box {
            // Width is capped at 290 dp, and own messages use the accent colours. Outside
            // selection mode a tap does nothing and a long press opens the actions menu. In
            // selection mode both a tap and a long press toggle the message.
            Column(
                Modifier
                    .widthIn(max = 290.dp)
                    .background(if (mine) FmbColors.accentSoft else FmbColors.panel)
                    .border(0.5.dp, if (mine) FmbColors.accent else FmbColors.border)
                    .combinedClickable(
                        onClick = { if (selectionMode) onSelectionToggle() },
                        onLongClick = { if (selectionMode) onSelectionToggle() else actionsOpen.value = true },
                    )
                    .padding(horizontal = 10.dp, vertical = 7.dp),
            ) {
                // The sender's name appears only on other people's messages in a group, and falls
                // back to "Собеседник" when the sender is null.
                if (isGroup && !mine) {
                    Text(sender?.username ?: "Собеседник", color = FmbColors.accent, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                }
                message.replyTo?.let { reply ->
                    Column(Modifier.padding(bottom = 4.dp).border(0.5.dp, FmbColors.borderStrong).padding(horizontal = 6.dp, vertical = 3.dp)) {
                        Text(reply.authorName, color = FmbColors.accent, style = MaterialTheme.typography.labelSmall)
                        Text(reply.text, color = FmbColors.muted, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
                when {
                    // The branches are exclusive. For example, a message with both a noteUrl and
                    // text shows only the note, because text is drawn only in the last branch.
                    noteUrl != null -> Box(Modifier.size(170.dp).clip(CircleShape).background(FmbColors.panel2), contentAlignment = Alignment.Center) {
                        // While the note plays, a transparent box covers the player and takes taps
                        // to stop it. It is placed after the player so that it sits on top.
                        if (isNotePlayingThis) {
                            VideoNotePlayer(noteUrl, notePositionThis, onNoteSeek, onStopNote, Modifier.fillMaxSize())
                            Box(Modifier.fillMaxSize().clickable(onClick = onStopNote))
                        } else {
                            Icon(Icons.Default.PlayArrow, "Смотреть видеокружок", Modifier.size(44.dp), tint = FmbColors.accent)
                            Box(Modifier.fillMaxSize().clickable(onClick = onPlayNote))
                        }
                    }
                    voiceUrl != null -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            Modifier.size(34.dp).background(FmbColors.accent).clickable { onVoicePlay(voiceUrl) },
                            contentAlignment = Alignment.Center,
                        ) {
                            // While the voice file downloads, a determinate ring driven by
                            // downloadProgress replaces the play or stop icon.
                            if (downloadingVoice) {
                                CircularProgressIndicator(progress = { downloadProgress }, modifier = Modifier.size(22.dp), color = Color(0xFF08080C), strokeWidth = 2.dp)
                            } else {
                                Icon(if (playing) Icons.Default.Stop else Icons.Default.PlayArrow, if (playing) "Остановить" else "Слушать", tint = Color(0xFF08080C))
                            }
                        }
                        Spacer(Modifier.width(8.dp))
                        Column(Modifier.width(150.dp)) {
                            LinearProgressIndicator(progress = { voiceProgress }, modifier = Modifier.fillMaxWidth(), color = FmbColors.accent, trackColor = FmbColors.border)
                            Spacer(Modifier.height(4.dp))
                            // A missing duration shows as "0:00".
                            Text(clock(message.duration ?: 0), color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    // A sticker shows only for a non-blank URL, and a missing sticker name becomes
                    // an empty string.
                    !stickerUrl.isNullOrBlank() -> StickerThumb(
                        Sticker(name = message.stickerName.orEmpty(), url = stickerUrl),
                        Modifier.size(120.dp).clickable(onClick = onSticker),
                    )
                    else -> Column {
                        // The image loads from the resolved URL, but the tap and long-press
                        // callbacks receive the raw photo.url.
                        message.photos.forEach { photo ->
                            AsyncImage(
                                model = resolveUrl(photo.url),
                                contentDescription = "Фото",
                                modifier = Modifier
                                    .padding(bottom = 4.dp)
                                    .size(220.dp)
                                    .combinedClickable(onClick = { onImage(photo.url) }, onLongClick = { imageMenu.value = photo.url }),
                                contentScale = ContentScale.Crop,
                            )
                        }
                        // Only media whose type starts with "video", such as "video/mp4", get a
                        // play tile. Other media types are not drawn here.
                        message.media.filter { it.type.startsWith("video") }.forEach { video ->
                            Box(
                                Modifier.padding(bottom = 4.dp).size(220.dp, 124.dp).background(FmbColors.bg).clickable { onVideoPlay(video.url) },
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(Icons.Default.PlayArrow, "Видео", Modifier.size(36.dp), tint = FmbColors.accent)
                            }
                        }
                        message.files.forEach { file ->
                            Text(
                                "📎 ${file.name ?: "файл"}",
                                Modifier.padding(bottom = 4.dp).clickable { onFile(file) },
                                color = FmbColors.accent,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        if (message.text.isNotBlank()) Text(message.text, color = FmbColors.text, style = MaterialTheme.typography.bodyMedium)
                        // Blank links are skipped. Any exception thrown by openUri is discarded,
                        // so a link that cannot be opened does nothing.
                        message.linkUrl?.takeIf { it.isNotBlank() }?.let { link ->
                            Text(
                                link,
                                Modifier.clickable { runCatching { uriHandler.openUri(link) } },
                                color = FmbColors.accent,
                                style = MaterialTheme.typography.labelSmall,
                                textDecoration = TextDecoration.Underline,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // Emojis whose user list is empty are dropped. A chip shows the emoji with its
                // user count, for example "🔥 3", and gets an accent border when my id is in the
                // list.
                val reactions = JsonHelpers.asReactionMap(message.reactions).filterValues { it.isNotEmpty() }
                if (reactions.isNotEmpty()) {
                    Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        reactions.forEach { (emoji, users) ->
                            Text(
                                "$emoji ${users.size}",
                                Modifier
                                    .border(0.5.dp, if (me?.id in users) FmbColors.accent else FmbColors.border)
                                    .clickable { onReaction(emoji) }
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                                color = FmbColors.text,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                Row(Modifier.align(Alignment.End).padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A dot marks a new incoming voice message or video note.
                    if (isNewIncoming && (noteUrl != null || voiceUrl != null)) {
                        Box(Modifier.size(6.dp).clip(CircleShape).background(FmbColors.accent))
                        Spacer(Modifier.width(4.dp))
                    }
                    val meta = buildString {
                        // For example, a note playing at 65400 ms gives "▶ 1:05 · " and a paused
                        // one gives "❚❚ 1:05 · ". After that come "изм. " for edited messages,
                        // then the time, and on own messages the ticks.
                        if (isNotePlayingThis) append(if (notePlayingThis) "▶ " else "❚❚ ").append(clock(notePositionThis / 1000)).append(" · ")
                        if (message.editedAt != null) append("изм. ")
                        append(formatTime(message.timestamp))
                        // A double tick needs at least one reader other than me. For example,
                        // readBy holding only my id gives a single tick.
                        if (mine) append(if (message.readBy.any { it != me?.id }) " ✓✓" else " ✓")
                    }
                    Text(meta, color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
                }
            }
            // Each item's click is a separate action object that is given the actionsOpen holder
            // along with its callback.
            DropdownMenu(expanded = actionsOpen.value, onDismissRequest = { actionsOpen.value = false }) {
                DropdownMenuItem(text = { Text("Ответить") }, onClick = MessageBubbleReplyAction(onReply, actionsOpen))
                DropdownMenuItem(text = { Text("Реакция") }, onClick = MessageBubbleOpenReactions(actionsOpen, reactionsOpen))
                DropdownMenuItem(text = { Text("Копировать") }, onClick = MessageBubbleCopyAction(context, message, actionsOpen))
                DropdownMenuItem(text = { Text("Переслать") }, onClick = MessageBubbleForwardAction(onForward, actionsOpen))
                DropdownMenuItem(text = { Text("Выбрать") }, onClick = MessageBubbleToggleSelectAction(onSelectFromMenu, actionsOpen))
                // Editing is offered only for own messages that are not a voice message, a note or
                // a sticker.
                if (mine && voiceUrl == null && noteUrl == null && stickerUrl.isNullOrBlank()) {
                    DropdownMenuItem(text = { Text("Изменить") }, onClick = MessageBubbleEditAction(onEdit, actionsOpen))
                }
                if (mine) DropdownMenuItem(text = { Text("Кто прочитал") }, onClick = MessageBubbleShowReadAction(onReadInfo, actionsOpen))
                // Own messages can always be deleted; other people's messages only by an admin.
                if (mine || me?.isAdmin == true) {
                    DropdownMenuItem(text = { Text("Удалить", color = FmbColors.red) }, onClick = MessageBubbleDeleteAction(onDelete, actionsOpen))
                }
            }
            // A single row of the six REACTIONS emojis. Each one is given onReaction, its emoji
            // and the reactionsOpen holder.
            DropdownMenu(expanded = reactionsOpen.value, onDismissRequest = { reactionsOpen.value = false }) {
                Row {
                    REACTIONS.forEach { emoji ->
                        Text(emoji, Modifier.clickable(onClick = MessageBubbleReactionAction(onReaction, emoji, reactionsOpen)).padding(8.dp), style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
            // The menu stays open while a URL is held. Each item passes that URL to its callback
            // and then clears it, which closes the menu.
            DropdownMenu(expanded = imageMenu.value != null, onDismissRequest = { imageMenu.value = null }) {
                DropdownMenuItem(text = { Text("Сохранить") }, onClick = { imageMenu.value?.let(onSaveImage); imageMenu.value = null })
                DropdownMenuItem(text = { Text("Поделиться") }, onClick = { imageMenu.value?.let(onShareImage); imageMenu.value = null })
            }
        }
    }
}

/**
 * Round video of a note, played from startMs. Its position is reported every 250 ms through
 * onProgress, and onEnded runs when the video is over.
 */
@OptIn(UnstableApi::class)
@Composable
internal fun VideoNotePlayer(url: String, startMs: Int, onProgress: (Int, Boolean) -> Unit, onEnded: () -> Unit, modifier: Modifier) {
    val context = LocalContext.current
    // Both callbacks are read through updated state, so the polling loop always calls the latest
    // lambdas without being restarted.
    val progress = rememberUpdatedState(onProgress)
    val ended = rememberUpdatedState(onEnded)
    // The player is created once per URL. startMs is applied only at creation, so a later change
    // to startMs does not seek.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(androidx.media3.common.MediaItem.fromUri(resolveUrl(url)))
            seekTo(startMs.toLong())
            prepare()
            playWhenReady = true
        }
    }
    // The player is released when the composable leaves, and also when a new URL replaces the
    // player.
    DisposableEffect(player) { onDispose { player.release() } }
    LaunchedEffect(player) {
        // The loop polls every 250 ms until playback reaches STATE_ENDED, and then calls onEnded
        // once. It is cancelled if the player changes or leaves composition before that.
        while (player.playbackState != Player.STATE_ENDED) {
            // The position is in milliseconds and is passed with whether the player is playing
            // right now.
            progress.value(player.currentPosition.toInt(), player.isPlaying)
            delay(250)
        }
        ended.value()
    }
    AndroidView(
        factory = {
            PlayerView(it).apply {
                // The controls are hidden, and zoom resize fills the circular clip without
                // letterboxing.
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                this.player = player
            }
        },
        modifier = modifier.clip(CircleShape),
    )
}
