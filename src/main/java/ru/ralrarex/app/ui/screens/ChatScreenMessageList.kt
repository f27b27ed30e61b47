/*
 * Turns a message list into lazy-list rows. An empty list gets a placeholder. Otherwise a date
 * header is added whenever the calendar day changes, followed by one row per message keyed by its
 * id. The class is itself a LazyListScope function, so a caller can pass it wherever a list-body
 * lambda is expected. Each row builds a ChatItemContent and applies it to the item scope.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.StickerPack

/**
 * Builds the chat's lazy list content. Every state holder is handed unchanged to each ChatItemContent,
 * so rows read and write the same screen state.
 */
internal class ChatScreenMessageList(
    private val messages: List<Message>,
    private val voiceDownloading: SnapshotStateMap<String, Boolean>,
    private val voiceProgress: SnapshotStateMap<String, Float>,
    private val voicePlayback: SnapshotStateMap<String, Float>,
    private val listenedNotes: SnapshotStateList<String>,
    private val isGroup: Boolean,
    private val state: State<FullState>,
    private val me: State<User>,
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
) : (LazyListScope) -> Unit {
    // Messages are walked in the given order, and headers only mark a change between consecutive
    // messages. The list must therefore already be sorted by time for each day to get a single
    // header.
    override fun invoke(lazyList: LazyListScope) {
        // The placeholder item has no key. With no messages, the loop below adds nothing more.
        if (messages.isEmpty()) lazyList.item { EmptyChatState() }
        var lastDay = ""
        // Each timestamp is formatted as dd.MM.yyyy in the default time zone, and a new formatter
        // is made for every message. For example, messages at 23:50 and 00:10 local time fall on
        // different days, so each gets its own header.
        messages.forEach { msg ->
            val day = SimpleDateFormat("dd.MM.yyyy", Locale("ru")).format(Date(msg.timestamp))
            // a date header precedes the first message of each day
            if (day != lastDay) {
                // This is updated before the header is emitted, so later messages from the same
                // day compare equal and add no header.
                lastDay = day
                // The header key borrows the id of the day's first message with a prefix, so it
                // cannot clash with that message's own row key. Duplicate message ids would still
                // produce duplicate keys, which lazy lists reject at runtime.
                lazyList.item(key = "day-${msg.id}") { DayHeader(msg.timestamp) }
            }
            lazyList.item(key = msg.id) {
                // ChatItemContent returns a function of the item scope. It is invoked right away
                // with this, so the row is emitted inside the item lambda.
                ChatItemContent(
                    message = msg,
                    voiceDownloading = voiceDownloading,
                    voiceProgress = voiceProgress,
                    voicePlayback = voicePlayback,
                    listenedNotes = listenedNotes,
                    isGroup = isGroup,
                    fullState = state,
                    me = me,
                    playingId = playingId,
                    selectionMode = selectionMode,
                    selectedIds = selectedIds,
                    activeVideoNoteId = activeVideoNoteId,
                    notePositionMs = notePositionMs,
                    notePlaying = notePlaying,
                    replyTo = replyTo,
                    scope = scope,
                    vm = vm,
                    polled = polled,
                    viewer = viewer,
                    playerUrl = playerUrl,
                    voiceRequestSeq = voiceRequestSeq,
                    context = context,
                    editingMessage = editingMessage,
                    text = text,
                    pendingMedia = pendingMedia,
                    cropIndex = cropIndex,
                    error = error,
                    forwardQueue = forwardQueue,
                    stickerPacks = stickerPacks,
                    stickerPack = stickerPack,
                    readInfo = readInfo,
                    noteUrl = noteUrl,
                )(this)
            }
        }
    }
}
