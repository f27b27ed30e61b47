/*
 * Renders one chat message row by reading shared Compose state and passing per-message flags and
 * callbacks to MessageBubble. The class holds no state of its own: every field is a state holder
 * or map shared with the rest of the chat screen, so one row's callbacks change what other rows
 * show on the next recomposition. Voice and video-note playback are kept to a single active
 * message through playingId, activeVideoNoteId and a request counter. Network work such as
 * deleting, saving, sharing and downloading runs in the given scope, and failures are written to
 * error as a user message.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.StickerPack
import ru.ralrarex.app.ui.components.packForSticker

// Content of a single message row in the chat list.
internal class ChatItemContent(
    private val message: Message,
    private val voiceDownloading: SnapshotStateMap<String, Boolean>,
    private val voiceProgress: SnapshotStateMap<String, Float>,
    private val voicePlayback: SnapshotStateMap<String, Float>,
    private val listenedNotes: SnapshotStateList<String>,
    private val isGroup: Boolean,
    private val fullState: State<FullState?>,
    private val me: State<User?>,
    private val playingId: MutableState<String?>,
    private val selectionMode: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<String>>,
    private val activeVideoNoteId: MutableState<String?>,
    private val notePositionMs: MutableState<Int>,
    private val notePlaying: MutableState<Boolean>,
    private val replyTo: MutableState<ReplyTo?>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val polled: MutableState<List<Message>>,
    private val viewer: MutableState<String?>,
    private val playerUrl: MutableState<String?>,
    private val voiceRequestSeq: MutableState<Int>,
    private val context: Context,
    private val editingMessage: MutableState<Message?>,
    private val text: MutableState<String>,
    private val pendingMedia: MutableState<List<PendingChatMedia>>,
    private val cropIndex: MutableState<Int>,
    private val error: MutableState<String>,
    private val forwardQueue: MutableState<List<Message>>,
    private val stickerPacks: List<StickerPack>,
    private val stickerPack: MutableState<StickerPack?>,
    private val readInfo: MutableState<Message?>,
    private val noteUrl: MutableState<String?>,
) {

    // Each row reads its values inside this composable, so a change to any shared state recomposes
    // it with fresh flags.
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // state may be null, and then user is null too.
        val state = fullState.value
        val user = state?.user(message.fromUserId)
        // This local shadows the field, so the lines below use the plain User value rather than
        // the State.
        val me = me.value
        val playingCurrent = playingId.value == message.id
        val downloading = voiceDownloading[message.id] == true
        val progress = voiceProgress[message.id] ?: 0f
        val playbackProgress = voicePlayback[message.id] ?: 0f
        val inSelection = selectionMode.value
        val selectedMsg = selectedIds.value.contains(message.id)
        // With no current user the id falls back to an empty string, so every message with a
        // non-empty sender counts as incoming.
        val isIncoming = message.fromUserId != (me?.id ?: "")
        // A message is new only if it is incoming, the current user's id is not in readBy, and the
        // message is not in listenedNotes. For example, an incoming unread note that was stopped
        // once is in listenedNotes and is no longer new.
        val isNewIncoming = isIncoming && (me?.id ?: "") !in message.readBy && message.id !in listenedNotes
        val isNotePlayingThis = activeVideoNoteId.value == message.id
        // Rows other than the active video note get position 0, so a shared position never shows
        // on the wrong row.
        val notePositionThis = if (activeVideoNoteId.value == message.id) notePositionMs.value else 0
        val notePlayingThis = activeVideoNoteId.value == message.id && notePlaying.value
        // The callbacks read the state holders when they run, not when the row is composed.
        // onReply, for example, looks up the sender again from fullState.
        MessageBubble(
            message = message,
            sender = user,
            me = me,
            isGroup = isGroup,
            playing = playingCurrent,
            downloadingVoice = downloading,
            downloadProgress = progress,
            voiceProgress = playbackProgress,
            onReply = {
                val sender = fullState.value?.user(message.fromUserId)
                replyTo.value = ReplyTo(
                    id = message.id,
                    text = message.text.ifBlank {
                        // A blank text falls back to a label chosen in this order: sticker name,
                        // photo, file, video note, voice. A message with both photos and files
                        // therefore gets the photo label.
                        when {
                            message.stickerName != null -> message.stickerName
                            message.photos.isNotEmpty() -> "Фото"
                            message.files.isNotEmpty() -> "Файл"
                            message.noteUrl != null -> "Видеокружок"
                            message.voiceUrl != null -> "Голосовое"
                            else -> ""
                        }
                    },
                    authorName = sender?.username ?: "",
                )
            },
            onReaction = ReactionSender(scope, vm, message),
            onDelete = {
                scope.launch {
                    // The message is removed from the local list only after deleteMessage succeeds.
                    // Otherwise the filter is skipped and the error is shown.
                    vm.deleteMessage(message.id).onSuccess { polled.value = polled.value.filterNot { it.id == message.id } }.onFailure { error.value = it.userMessage() }
                }
            },
            onImage = remember { { url: String -> viewer.value = url } },
            onVideoPlay = remember { { url: String -> playerUrl.value = url } },
            onVoicePlay = { url ->
                if (playingId.value == message.id) {
                    // Stopping bumps the counter, so any download still running with the old
                    // request id no longer matches voiceRequestSeq. It also clears this row's
                    // flags.
                    voiceRequestSeq.value += 1; stopVoicePlayback(); playingId.value = null; voiceDownloading[message.id] = false; voicePlayback.remove(message.id)
                } else {
                    // All playback progress is cleared so only the new row can show progress.
                    // Pre-increment makes requestId equal the new counter value: a counter of 4
                    // becomes 5, and 5 is passed on.
                    stopVoicePlayback(); voicePlayback.clear(); val requestId = ++voiceRequestSeq.value
                    // playingId is set before the download starts, so the row shows as current at
                    // once.
                    playingId.value = message.id; voiceDownloading[message.id] = true; voiceProgress[message.id] = 0f
                    // The action receives both the request id and the shared counter, along with
                    // the maps it updates for progress and the downloading flag.
                    scope.launch { VoiceDownloadAction(context, url, voiceProgress, message, requestId, voiceDownloading, voiceRequestSeq, playingId)() }
                }
            },
            selectionMode = inSelection,
            selected = selectedMsg,
            onSelectionToggle = { toggleSelection(selectionMode, selectedIds, message) },
            onEdit = { startEditing(editingMessage, text, pendingMedia, cropIndex, error, message) },
            onForward = { forwardQueue.value = listOf(message) },
            onSticker = { stickerPack.value = packForSticker(stickerPacks, message) },
            onFile = { item -> openFile(scope, context, error, item) },
            onSaveImage = { url -> scope.launch { runCatching { saveImageToGallery(context, url) }.onFailure { error.value = it.userMessage() } } },
            onShareImage = { url -> scope.launch { runCatching { shareImage(context, url) }.onFailure { error.value = it.userMessage() } } },
            onReadInfo = { readInfo.value = message },
            onSelectFromMenu = { selectionMode.value = true; selectedIds.value = selectedIds.value + message.id },
            isNewIncoming = isNewIncoming,
            isNotePlayingThis = isNotePlayingThis,
            onPlayNote = PlayVideoNoteAction(voicePlayback, message, listenedNotes, playingId, activeVideoNoteId, noteUrl, notePositionMs, notePlaying),
            onStopNote = {
                voicePlayback[message.id] = 0f; listenedNotes.add(message.id); stopVoicePlayback()
                if (playingId.value == message.id) { playingId.value = null }; activeVideoNoteId.value = null; noteUrl.value = null
                notePositionMs.value = 0; notePlaying.value = false
            },
            notePositionThis = notePositionThis,
            notePlayingThis = notePlayingThis,
            onNoteSeek = { position, playing ->
                if (activeVideoNoteId.value == message.id) {
                    // Seek updates are applied only while this message is the active note, so a
                    // late callback from another row cannot move the shared position.
                    notePositionMs.value = position; notePlaying.value = playing
                }
            },
        )
    }
}
