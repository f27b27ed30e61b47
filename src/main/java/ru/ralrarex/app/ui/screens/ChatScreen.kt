/*
 * Builds the chat screen from remembered state: a header, the message list, reply and edit
 * banners, the pending-attachment strip and the composer, plus dialogs driven by nullable or
 * boolean states. One effect loads the chat and then long-polls it, replacing the polled list with
 * each answer. The sorted messages derived from that list feed read marking, auto-scroll, group
 * members and sticker packs. Actions go through small callable classes and the send, edit and
 * forward helpers, which are given the same MutableState objects and write results back into them,
 * so the UI recomposes from those writes.
 */
package ru.ralrarex.app.ui.screens

import android.media.MediaRecorder
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppRuntime
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.ChatStatus
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.ImageCropDialog
import ru.ralrarex.app.ui.components.StickerPack
import ru.ralrarex.app.ui.components.StickerPackDialog
import ru.ralrarex.app.ui.components.StickerPackEditorDialog
import ru.ralrarex.app.ui.components.StickerPackRow
import ru.ralrarex.app.ui.components.collectStickerPacks
import ru.ralrarex.app.ui.components.formatDateTime
import ru.ralrarex.app.ui.components.presenceText
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Chat with a user, a group ("group:<id>") or my favourites ("fav:<me>"). Messages are loaded and
 * then long-polled on the messages version; incoming ones are marked read while the chat is open.
 */
@Composable
fun ChatScreen(vm: AppViewModel, peerId: String, onBack: () -> Unit, onOpenProfile: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val fullState = vm.state.collectAsState()
    val currentUser = vm.currentUser.collectAsState()
    // Both fall back to empty defaults, so the screen can compose before the first full state or
    // signed-in user arrives; later values of the collected flows recompute them.
    val state = remember { derivedStateOf { fullState.value ?: FullState() } }
    val me = remember { derivedStateOf { currentUser.value ?: User() } }
    // The peerId prefix picks the chat kind: "group:" for a group, "fav:" for favourites, and
    // anything else is taken as a user id; the two flags are never both true.
    val isGroup = peerId.startsWith("group:")
    val isFavorite = peerId.startsWith("fav:")

    // Keyed on peerId, so opening another chat in the same screen starts from an empty list and no
    // statuses instead of showing the previous chat until the first answer arrives.
    val polled = remember(peerId) { mutableStateOf(emptyList<Message>()) }
    val statuses = remember(peerId) { mutableStateOf(emptyList<ChatStatus>()) }
    // Recomputed only when polled holds a new list; sorted oldest first, so last() is the newest
    // message and the order matches the day-header counting in messageIndex.
    val messages = remember(polled.value) { polled.value.sortedBy { it.timestamp } }
    // These states are remembered without a key, so unlike polled and statuses they keep their
    // values (draft text, reply, selection, recording) if peerId changes while the screen stays
    // composed.
    val text = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val replyTo = remember { mutableStateOf<ReplyTo?>(null) }
    val editingMessage = remember { mutableStateOf<Message?>(null) }
    val pendingMedia = remember { mutableStateOf(emptyList<PendingChatMedia>()) }
    // -1 means no crop dialog, since getOrNull(-1) in the dialog section yields null; a valid
    // index whose attachment has a uri opens the crop dialog for it.
    val cropIndex = remember { mutableStateOf(-1) }
    val selectionMode = remember { mutableStateOf(false) }
    val selectedIds = remember { mutableStateOf(emptySet<String>()) }
    val forwardQueue = remember { mutableStateOf(emptyList<Message>()) }
    val forwardQuery = remember { mutableStateOf("") }
    val forwardBusy = remember { mutableStateOf(false) }
    val viewer = remember { mutableStateOf<String?>(null) }
    val playerUrl = remember { mutableStateOf<String?>(null) }
    val readInfo = remember { mutableStateOf<Message?>(null) }
    val showGroupInfo = remember { mutableStateOf(false) }
    val showChatProfile = remember { mutableStateOf(false) }
    val groupNameDraft = remember { mutableStateOf("") }
    val showStickers = remember { mutableStateOf(false) }
    val stickerPack = remember { mutableStateOf<StickerPack?>(null) }
    val packEditor = remember { mutableStateOf<StickerPack?>(null) }
    val createPackOpen = remember { mutableStateOf(false) }
    val stickerPackSaving = remember { mutableStateOf(false) }
    val showAttachMenu = remember { mutableStateOf(false) }
    val showRecordMenu = remember { mutableStateOf(false) }
    val videoRecorderOpen = remember { mutableStateOf(false) }
    val recording = remember { mutableStateOf(false) }
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val recordFile = remember { mutableStateOf<File?>(null) }
    val recordStartedAt = remember { mutableStateOf(0L) }
    val voiceDownloading = remember { mutableStateMapOf<String, Boolean>() }
    val voiceProgress = remember { mutableStateMapOf<String, Float>() }
    // Playback progress per voice note, written every 200 ms by the playback effect under the id
    // of the playing note.
    val voicePlayback = remember { mutableStateMapOf<String, Float>() }
    val listenedNotes = remember { mutableStateListOf<String>() }
    val playingId = remember { mutableStateOf<String?>(null) }
    val voiceRequestSeq = remember { mutableStateOf(0) }
    val activeVideoNoteId = remember { mutableStateOf<String?>(null) }
    val noteUrl = remember { mutableStateOf<String?>(null) }
    val notePositionMs = remember { mutableStateOf(0) }
    val notePlaying = remember { mutableStateOf(false) }
    val noteMinimized = remember { mutableStateOf(false) }
    // Time the last "typing" status was sent; 0 means none is outstanding, which tells the typing
    // effect whether a withdrawal is due.
    val typingSentAt = remember { mutableStateOf(0L) }
    val listState = rememberLazyListState()

    // Only direct chats have a peer user; for groups and favourites it is null, and the avatar and
    // profile dialog receive that null as is.
    val peerUser = if (isGroup || isFavorite) null else state.value.user(peerId)
    // The dialog list's title wins; otherwise a group gets "Групповой чат" and any other chat the
    // peer's username, then "Собеседник", e.g. favourites without a dialog entry, whose peerUser
    // is null, show "Собеседник".
    val title = remember(state.value, me.value.id, peerId) { buildDialogs(state.value, me.value.id).firstOrNull { it.peerId == peerId }?.title }
        ?: if (isGroup) "Групповой чат" else peerUser?.username ?: "Собеседник"
    // Members come from both the full state and the loaded messages, deduplicated by groupTarget;
    // non-group chats get an empty list.
    val members = remember(state.value, messages) { if (isGroup) groupTarget(state.value, peerId, messages).second else emptyList() }
    // Rebuilt when the state, my id or the messages change, so the packs always reflect the latest
    // polled messages.
    val stickerPacks = remember(state.value, me.value.id, messages) { collectStickerPacks(state.value, me.value.id, messages) }

    // The open chat is not announced by notifications; voice playback stops when it is left.
    DisposableEffect(peerId) {
        AppRuntime.activeChatPeer = peerId
        // Keyed on peerId: on a switch, the disposer returned by the old effect runs before this
        // block sets the new peer.
        ActiveChatPeerDisposer(peerId)
    }
    // Keyed on Unit, so it is set up once and disposed only when ChatScreen leaves composition,
    // not on a peer switch.
    DisposableEffect(Unit, effect = ChatScreenDisposeEffect)
    // First the whole chat, then long polls: each answer comes when the messages version changes
    // (or on timeout) and again carries the whole chat with the typing/recording statuses.
    LaunchedEffect(peerId) {
        // An empty version means nothing has loaded yet and selects the full load; it stays empty
        // after a failed first load, so that load is retried every 3 s. An answer with an empty
        // version also leads to a full load next round.
        var version = ""
        while (true) {
            val result = if (version.isEmpty()) vm.loadMessages(peerId) else vm.waitMessages(peerId, 0L, version)
            result
                .onSuccess { response ->
                    polled.value = response.messages
                    statuses.value = response.chatStatuses
                    version = response.version
                }
                .onFailure { delay(3_000) }
        }
    }
    LaunchedEffect(messages) {
        // Runs on every new sorted list and asks to mark the chat read only when someone else's
        // message lacks my id in readBy; my own messages never trigger it.
        if (messages.any { it.fromUserId != me.value.id && me.value.id !in it.readBy }) vm.markMessagesRead(peerId)
    }
    LaunchedEffect(messages.size) {
        // Keyed on the count, so only added or removed messages scroll, edits do not. messageIndex
        // adds the day headers, e.g. three messages over two days put the newest at row 4.
        if (messages.isNotEmpty()) listState.scrollToItem(messageIndex(messages, messages.last().id))
    }
    // "Typing" is sent at most every 4 s while the field holds text, and withdrawn when it is emptied.
    LaunchedEffect(text.value) {
        if (isFavorite) return@LaunchedEffect
        // Example: text typed at 0 s sends "typing" and stores the time; keystrokes until 4 s send
        // nothing; one at 4.1 s sends again. The effect restarts on every text change; favourites
        // skip it.
        if (text.value.isNotBlank() && System.currentTimeMillis() - typingSentAt.value > 4_000) {
            typingSentAt.value = System.currentTimeMillis()
            vm.sendChatStatus(peerId, "typing", true)
        } else if (text.value.isBlank() && typingSentAt.value > 0) {
            // Resetting to 0 lets the next typed character send "typing" at once and keeps a blank
            // field from sending the withdrawal twice.
            typingSentAt.value = 0
            vm.sendChatStatus(peerId, "typing", false)
        }
    }
    LaunchedEffect(playingId.value) {
        // null means nothing plays. The loop also stops when playingId changes, and keying on
        // playingId restarts it for the new id.
        val id = playingId.value ?: return@LaunchedEffect
        while (playingId.value == id) {
            // A null progress leaves the last stored value in place.
            voicePlaybackProgress()?.let { voicePlayback[id] = it }
            delay(200)
        }
    }
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the computed value differs from the previous one, so the
        // collector sees changes, not every re-read; listState stays the same object, so this
        // collection lasts for the screen's lifetime.
        snapshotFlow(VideoNoteVisibleCheck(listState, activeVideoNoteId)).collect(NoteMinimizedCollector(activeVideoNoteId, noteMinimized))
    }

    // Only a denial is handled, by showing an error; a grant starts nothing here, so recording
    // begins on the user's next tap.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) error.value = "Нет доступа к микрофону"
    }
    // At most 10 items per pick; a cancelled pick gives an empty list and changes nothing. The
    // attachments are prepared in the screen's scope, outside the launcher callback.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(10)) { uris ->
        if (uris.isNotEmpty()) scope.launch { chatPhotoPickerSuspend(busy, error, me, uris, context, pendingMedia) }
    }
    // GetContent gives null when the picker is cancelled, which is ignored.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { chatFilePickerSuspend(uri, busy, context, me, pendingMedia, error) }
    }

    // First active status from someone else: in a group it must be addressed to the group id, in a
    // direct chat it must come from the peer, so statuses from other users are ignored.
    val activity = statuses.value.firstOrNull {
        it.active && it.fromUserId != me.value.id && if (isGroup) it.toUserId == peerId else it.fromUserId == peerId
    }
    // Activity wins over the static subtitle, and any status type other than "recording" reads as
    // typing, e.g. in a group a sender missing from the state shows "кто-то печатает…".
    val subtitle = when {
        activity != null -> (if (isGroup) "${state.value.user(activity.fromUserId)?.username ?: "кто-то"} " else "") +
            if (activity.type == "recording") "записывает голосовое…" else "печатает…"
        isGroup -> "участников: ${members.size}"
        isFavorite -> "заметки для себя"
        else -> presenceText(peerUser, me.value.id)
    }
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = FmbColors.text,
        unfocusedTextColor = FmbColors.text,
        focusedContainerColor = FmbColors.panel2,
        unfocusedContainerColor = FmbColors.panel2,
        cursorColor = FmbColors.accent,
        focusedBorderColor = FmbColors.accent,
        unfocusedBorderColor = FmbColors.borderStrong,
    )

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().background(FmbColors.panel).border(0.5.dp, FmbColors.border).padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selection mode replaces the normal header with the count and the copy and
                // forward actions.
                if (selectionMode.value) {
                    // Leaving selection also clears the ids, so the next selection starts empty.
                    IconButton(onClick = { selectionMode.value = false; selectedIds.value = emptySet() }) {
                        Icon(Icons.Default.Close, "Отменить выбор", tint = FmbColors.text)
                    }
                    Text("Выбрано: ${selectedIds.value.size}", Modifier.weight(1f), color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
                    IconButton(onClick = CopySelectedClick(messages, context, selectedIds, selectionMode)) {
                        Icon(Icons.Default.ContentCopy, "Копировать", tint = FmbColors.text)
                    }
                    // Fills the queue with the selected messages in chat order; a non-empty queue
                    // opens the forward dialog, and the selection itself is not cleared here.
                    IconButton(onClick = { forwardQueue.value = messages.filter { it.id in selectedIds.value } }) {
                        Icon(Icons.AutoMirrored.Filled.Forward, "Переслать", tint = FmbColors.text)
                    }
                } else {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = FmbColors.text) }
                    Row(
                        Modifier.weight(1f).clickable(onClick = ProfileOrGroupInfoAction(isGroup, isFavorite, showGroupInfo, showChatProfile)),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        FmbAvatar(peerUser, title, 36)
                        Spacer(Modifier.width(9.dp))
                        Column {
                            Text(title, color = FmbColors.text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // Green for live activity, or when the subtitle is exactly "онлайн" as
                            // returned by presenceText; any other presence text is dim.
                            Text(subtitle, color = if (activity != null || subtitle == "онлайн") FmbColors.green else FmbColors.dim, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    // Groups get an info button, direct chats a profile button, and favourites
                    // neither.
                    if (isGroup) {
                        IconButton(onClick = ShowGroupInfoAction(showGroupInfo)) { Icon(Icons.Default.Info, "О группе", tint = FmbColors.muted) }
                    } else if (!isFavorite) {
                        IconButton(onClick = OpenPeerProfileAction(onOpenProfile, peerId)) { Icon(Icons.Default.Person, "Профиль", tint = FmbColors.muted) }
                    }
                }
            }
            if (error.value.isNotBlank()) {
                // Tapping the error text dismisses it by clearing the message.
                Text(
                    error.value,
                    Modifier.fillMaxWidth().clickable { error.value = "" }.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = FmbColors.red,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Takes all the height left between the header and the composer, so the list scrolls
            // while the bars stay in place.
            Box(Modifier.weight(1f)) {
                // The list is driven by listState, which the auto-scroll effect, the visibility
                // check for video notes and the mini player's tap action also use.
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    content = ChatScreenMessageList(
                        messages, voiceDownloading, voiceProgress, voicePlayback, listenedNotes, isGroup, state, me, playingId,
                        selectionMode, selectedIds, activeVideoNoteId, notePositionMs, notePlaying, replyTo, scope, vm, polled,
                        viewer, playerUrl, voiceRequestSeq, context, editingMessage, text, pendingMedia, cropIndex, error,
                        forwardQueue, stickerPacks, stickerPack, readInfo, noteUrl,
                    ),
                )
                // A playing note scrolled out of view goes on in a small player in the corner.
                val activeNote = noteUrl.value
                // The mini player needs a url, the note's message still in the list, and the
                // minimized flag; if the message drops out of a poll answer, the player hides.
                val noteMessage = messages.firstOrNull { it.id == activeVideoNoteId.value }
                if (noteMinimized.value && activeNote != null && noteMessage != null) {
                    Row(
                        Modifier.align(Alignment.BottomEnd).padding(12.dp).background(FmbColors.panel).border(0.5.dp, FmbColors.border).padding(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(96.dp)) {
                            VideoNotePlayer(
                                activeNote, notePositionMs.value,
                                VideoNoteProgressUpdater(noteMessage, activeVideoNoteId, notePositionMs, notePlaying),
                                ClosePlayerAction(activeVideoNoteId, noteMinimized, notePlaying, notePositionMs),
                                Modifier.fillMaxSize(),
                            )
                            // Declared after the player, this box lies on top of it and takes the
                            // taps, which scroll back to the playing note.
                            Box(Modifier.fillMaxSize().clickable(onClick = ScrollToPlayingNoteAction(scope, activeVideoNoteId, messages, listState, noteMinimized)))
                        }
                        // Built with the same arguments as the player's own close callback, so
                        // both ways of closing reset the same four states.
                        IconButton(onClick = ClosePlayerAction(activeVideoNoteId, noteMinimized, notePlaying, notePositionMs)) {
                            Icon(Icons.Default.Close, "Закрыть видеокружок", tint = FmbColors.muted)
                        }
                    }
                }
            }
            // Shown while a reply target is set; send takes it along and clears it once the
            // message is stored, unless another reply was chosen meanwhile.
            replyTo.value?.let { reply ->
                Row(Modifier.fillMaxWidth().background(FmbColors.panel).padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Ответ: ${reply.authorName}", color = FmbColors.accent, style = MaterialTheme.typography.labelSmall)
                        Text(reply.text, color = FmbColors.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    IconButton(onClick = ClearReplyAction(replyTo)) { Icon(Icons.Default.Close, "Отменить ответ", tint = FmbColors.muted) }
                }
            }
            // Shown while a message is being edited; the field and the pending strip then hold
            // that message's text and attachments, as startEditing put them there.
            if (editingMessage.value != null) {
                Row(Modifier.fillMaxWidth().background(FmbColors.panel).padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Редактирование сообщения", Modifier.weight(1f), color = FmbColors.accent, style = MaterialTheme.typography.labelSmall)
                    IconButton(onClick = CancelEditingAction(editingMessage, text, pendingMedia, cropIndex)) {
                        Icon(Icons.Default.Close, "Отменить правку", tint = FmbColors.muted)
                    }
                }
            }
            // The strip appears only with attachments queued, for a new message or for the one
            // being edited.
            if (pendingMedia.value.isNotEmpty()) {
                LazyRow(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(pendingMedia.value.size) { index ->
                        ChatMediaItemContent(pendingMedia, viewer, playerUrl, scope, context, error, cropIndex, busy)(this, index)
                    }
                }
            }
            // Built on each composition and shared by the mic button in both composer states, so
            // starting and stopping a voice note go through the same handler.
            val toggleRecording = ToggleRecordingClick(recording, scope, recorder, recordFile, recordStartedAt, vm, error, busy, isGroup, state, peerId, messages, replyTo, polled, text, showRecordMenu)
            Row(
                Modifier.fillMaxWidth().background(FmbColors.panel).border(0.5.dp, FmbColors.border).padding(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While recording, the attachment, sticker and text controls are replaced by the
                // recording label and its buttons.
                if (recording.value) {
                    Text("● Запись голосового…", Modifier.weight(1f).padding(start = 10.dp), color = FmbColors.red, style = MaterialTheme.typography.bodyMedium)
                    TextButton(onClick = StopRecordingAction(scope, recorder, recording, recordFile, recordStartedAt, vm, error, busy, isGroup, state, peerId, messages, replyTo, polled, text)) {
                        Text("ОТМЕНА", color = FmbColors.dim)
                    }
                    IconButton(onClick = toggleRecording) { RecordIcon(recording)() }
                } else {
                    Box {
                        // Disabled while busy is set, e.g. during a send, so no new attachment can
                        // be added meanwhile.
                        IconButton(onClick = { showAttachMenu.value = true }, enabled = !busy.value) {
                            Icon(Icons.Default.AttachFile, "Вложение", tint = FmbColors.muted)
                        }
                        DropdownMenu(expanded = showAttachMenu.value, onDismissRequest = { showAttachMenu.value = false }) {
                            DropdownMenuItem(text = { Text("Фото или видео") }, onClick = {
                                showAttachMenu.value = false
                                photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                            })
                            DropdownMenuItem(text = { Text("Файл") }, onClick = {
                                showAttachMenu.value = false
                                filePicker.launch("*/*")
                            })
                        }
                    }
                    IconButton(onClick = ShowStickersAction(showStickers)) { Icon(Icons.Default.EmojiEmotions, "Стикеры", tint = FmbColors.muted) }
                    OutlinedTextField(
                        value = text.value,
                        onValueChange = { text.value = it },
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        placeholder = { Text(if (editingMessage.value != null) "Изменить сообщение…" else "Сообщение…", color = FmbColors.dim) },
                        maxLines = 5,
                        shape = RoundedCornerShape(0.dp),
                        colors = fieldColors,
                    )
                    // The mic shows only when there is nothing to send and no edit is open; e.g.
                    // typing one letter or queueing one photo swaps it for the send button.
                    if (text.value.isBlank() && pendingMedia.value.isEmpty() && editingMessage.value == null) {
                        Box {
                            IconButton(onClick = toggleRecording, enabled = !busy.value) { RecordIcon(recording)() }
                            val recordMenu = RecordMenu(showRecordMenu, videoRecorderOpen, context, micPermission, recording, scope, recorder, recordFile, recordStartedAt, vm, error, busy, isGroup, state, peerId, messages, replyTo, polled, text)
                            DropdownMenu(expanded = showRecordMenu.value, onDismissRequest = { showRecordMenu.value = false }) {
                                with(recordMenu) { invoke() }
                            }
                        }
                    } else {
                        // Disabled while busy is set, which send keeps true until the server
                        // answers, so a second tap cannot start a duplicate send.
                        IconButton(
                            onClick = SendClick(editingMessage, scope, busy, pendingMedia, text, error, vm, polled, cropIndex, isGroup, state, peerId, messages, replyTo),
                            enabled = !busy.value,
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Send, "Отправить", tint = FmbColors.accent)
                        }
                    }
                }
            }
        }
    }

    // The viewer and player dialogs open when their url state is set and close by resetting it to
    // null.
    viewer.value?.let { url -> ImageViewerDialog(url) { viewer.value = null } }
    playerUrl.value?.let { url -> VideoPlayerDialog(url) { playerUrl.value = null } }
    // No dialog for -1 or an out-of-range index, nor for an attachment without uri; cropAttachment
    // first copies such an attachment to a cache file and sets the uri.
    pendingMedia.value.getOrNull(cropIndex.value)?.let { media ->
        media.uri?.let { uri -> ImageCropDialog(uri, MediaCropDone(pendingMedia, media, cropIndex), CropCancel(cropIndex)) }
    }
    if (forwardQueue.value.isNotEmpty()) {
        // Recomputed on each query change; a blank query lists every dialog, otherwise titles are
        // matched case-insensitively, e.g. "ан" matches a title containing "Ан".
        val targets = remember(state.value, me.value.id, forwardQuery.value) {
            buildDialogs(state.value, me.value.id).filter { forwardQuery.value.isBlank() || it.title.contains(forwardQuery.value, ignoreCase = true) }
        }
        AlertDialog(
            onDismissRequest = ForwardButtonClick(forwardQueue),
            confirmButton = { ForwardButtonContent(forwardQueue, forwardBusy)() },
            title = { ForwardQueueLabel(forwardQueue.value)() },
            text = { ChatScreenColumnContent(forwardQuery, targets, forwardBusy, scope, forwardQueue, state, vm, selectedIds, selectionMode, error) },
            containerColor = FmbColors.panel,
        )
    }
    // Readers exclude me; an id without a known user is shown as the raw id.
    readInfo.value?.let { message ->
        val readers = message.readBy.filter { it != me.value.id }
        AlertDialog(
            onDismissRequest = { readInfo.value = null },
            confirmButton = { TextButton(onClick = { readInfo.value = null }) { Text("ЗАКРЫТЬ", color = FmbColors.dim) } },
            title = { Text("Кто прочитал", color = FmbColors.text) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (readers.isEmpty()) Text("Ещё не прочитано", color = FmbColors.muted)
                    readers.forEach { id -> Text(state.value.user(id)?.username ?: id, color = FmbColors.text) }
                    message.readAt?.let { Text("Прочитано: ${formatDateTime(it)}", color = FmbColors.dim, style = MaterialTheme.typography.labelSmall) }
                }
            },
            containerColor = FmbColors.panel,
        )
    }
    if (showGroupInfo.value) {
        // Keyed on Unit inside the if, so it runs each time the dialog enters composition: the
        // draft resets to the current title on every opening, and title changes while it is open
        // don't overwrite edits.
        LaunchedEffect(Unit) { groupNameDraft.value = title }
        // Only members found in state.users are passed as user objects; ids missing there stay out
        // of that list, though the member count still includes them.
        AlertDialog(
            onDismissRequest = { showGroupInfo.value = false },
            confirmButton = { TextButton(onClick = { showGroupInfo.value = false }) { Text("ЗАКРЫТЬ", color = FmbColors.dim) } },
            title = { Text(title, color = FmbColors.text) },
            text = { ChatGroupInfoContent(groupNameDraft, members, peerId, messages, scope, me, vm, showGroupInfo, error, state.value.users.filter { it.id in members })() },
            containerColor = FmbColors.panel,
        )
    }
    if (showChatProfile.value) {
        AlertDialog(
            onDismissRequest = ChatProfileDismiss(showChatProfile),
            confirmButton = { ChatOpenProfileButton(onOpenProfile, peerId, showChatProfile)() },
            dismissButton = { TextButton(onClick = ChatProfileDismiss(showChatProfile)) { Text("ЗАКРЫТЬ", color = FmbColors.dim) } },
            title = { Text(title, color = FmbColors.text) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    FmbAvatar(peerUser, title, 64)
                    Text(presenceText(peerUser, me.value.id), color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
                    // The bio line is omitted when missing or blank.
                    peerUser?.bio?.takeIf { it.isNotBlank() }?.let { Text(it, color = FmbColors.text, style = MaterialTheme.typography.bodySmall) }
                }
            },
            containerColor = FmbColors.panel,
        )
    }
    if (showStickers.value) {
        // "НОВЫЙ ПАК" closes this list and opens the creation editor, so the two dialogs never
        // show together.
        AlertDialog(
            onDismissRequest = DismissStickersAction(showStickers),
            confirmButton = {
                TextButton(onClick = { showStickers.value = false; createPackOpen.value = true }) { Text("НОВЫЙ ПАК", color = FmbColors.accent) }
            },
            dismissButton = { TextButton(onClick = HideStickersAction(showStickers)) { Text("ЗАКРЫТЬ", color = FmbColors.dim) } },
            title = { Text("Стикеры", color = FmbColors.text) },
            text = {
                if (stickerPacks.isEmpty()) {
                    Text("Стикеров пока нет — создай свой пак", color = FmbColors.muted)
                } else {
                    LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        // Pack ids serve as LazyColumn keys, so they must be unique within
                        // stickerPacks; picking a pack closes this list and opens that pack's
                        // dialog.
                        items(stickerPacks, key = { it.id }) { pack ->
                            StickerPackRow(pack) {
                                showStickers.value = false
                                stickerPack.value = pack
                            }
                        }
                    }
                }
            },
            containerColor = FmbColors.panel,
        )
    }
    stickerPack.value?.let { pack ->
        // A pack made only of my stickers is managed; any other can be added to mine.
        val own = pack.stickers.all { s -> me.value.stickers.any { it.url == s.url } }
        // Example: a pack of three where only two urls are among my stickers can be saved but not
        // managed; an empty pack counts as mine, since all() over nothing is true.
        StickerPackDialog(
            pack = pack,
            canSave = !own,
            canManage = own,
            saving = stickerPackSaving.value,
            onPick = ChatStickerSelected(stickerPack, scope, busy, error, isGroup, state, peerId, vm, messages, replyTo, polled, text),
            onSaveAll = ChatSaveStickerPack(pack, scope, stickerPackSaving, vm, stickerPack, error),
            onManage = ChatEditStickerPack(pack, stickerPack, packEditor),
            onDismiss = ChatClearStickerPack(stickerPack),
        )
    }
    // Editing an existing pack starts from its current name and stickers, offers my stickers, and
    // shares the saving flag with the pack dialog.
    packEditor.value?.let { pack ->
        StickerPackEditorDialog(
            title = "Пак «${pack.name}»",
            initialName = pack.name,
            initialStickers = pack.stickers,
            myStickers = me.value.stickers,
            saving = stickerPackSaving.value,
            onSave = StickerPackSaveAction(scope, me, pack, stickerPackSaving, vm, packEditor, error),
            onDismiss = StickerPackEditorClose(packEditor),
        )
    }
    if (createPackOpen.value) {
        // Creating a pack starts from an empty name and no stickers; dismissing only closes the
        // editor.
        StickerPackEditorDialog(
            title = "Новый пак",
            initialName = "",
            initialStickers = emptyList(),
            myStickers = me.value.stickers,
            saving = stickerPackSaving.value,
            onSave = StickerPackCreateAction(scope, me, stickerPackSaving, vm, createPackOpen, error),
            onDismiss = { createPackOpen.value = false },
        )
    }
    if (videoRecorderOpen.value) {
        // The recorder closes before sending; sendVideoNote then uploads the file and sends it to
        // this chat as a video note with the current reply target.
        VideoNoteRecorder(
            onDismiss = VideoRecorderClose(videoRecorderOpen),
            onRecorded = { file, duration ->
                videoRecorderOpen.value = false
                sendVideoNote(scope, busy, error, isGroup, state, peerId, vm, messages, replyTo, polled, text, file, duration)
            },
        )
    }
}
