package ru.ralrarex.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.ui.components.StickerPack
import ru.ralrarex.app.util.MediaOpener
import ru.ralrarex.app.util.MediaSaver

/** Text shown for a failure: the server's own message when it sent one. */
internal fun Throwable.userMessage(): String = message?.takeIf { it.isNotBlank() } ?: "Не удалось выполнить действие"

/**
 * Name and members sent with a message to a group: the first non-blank name and every member listed
 * by the group's messages, as buildDialogs reads them.
 */
internal fun groupTarget(state: FullState, peerId: String, messages: List<Message>): Pair<String?, List<String>> {
    val groupId = peerId.removePrefix("group:")
    val known = state.directMessages.filter { it.effectiveGroupId == groupId } + messages
    val name = known.firstOrNull { !it.groupName.isNullOrBlank() }?.groupName
    return name to known.flatMap { it.members }.distinct()
}

/**
 * Sends one message to the open chat. The reply target goes with it and is cleared once the server
 * stored the message, which is then added to the polled list. On failure the text comes back to an
 * empty field. Nothing is sent when there is neither text nor an attachment, sticker or voice note.
 */
internal fun send(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    isGroup: Boolean,
    state: State<FullState>,
    peerId: String,
    vm: AppViewModel,
    messages: List<Message>,
    replyTo: MutableState<ReplyTo?>,
    polled: MutableState<List<Message>>,
    text: MutableState<String>,
    txt: String,
    kind: String,
    media: List<MediaItem> = emptyList(),
    sticker: Sticker? = null,
    voiceUrl: String? = null,
    duration: Int? = null,
) {
    if (txt.isBlank() && media.isEmpty() && sticker == null && voiceUrl == null) return
    val reply = replyTo.value
    val (groupName, members) = if (isGroup) groupTarget(state.value, peerId, messages) else null to emptyList()
    busy.value = true
    error.value = ""
    scope.launch {
        vm.sendMessage(peerId, txt, kind, media, sticker, reply, groupName, members, voiceUrl, duration)
            .onSuccess { sent ->
                if (replyTo.value == reply) replyTo.value = null
                polled.value = polled.value.filterNot { it.id == sent.id } + sent
            }
            .onFailure {
                error.value = it.userMessage()
                if (text.value.isBlank()) text.value = txt
            }
        busy.value = false
    }
}

/** Uploads a recorded round video and sends it as a video note; the file is deleted once read. */
internal fun sendVideoNote(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    isGroup: Boolean,
    state: State<FullState>,
    peerId: String,
    vm: AppViewModel,
    messages: List<Message>,
    replyTo: MutableState<ReplyTo?>,
    polled: MutableState<List<Message>>,
    text: MutableState<String>,
    file: File,
    duration: Int,
) {
    busy.value = true
    scope.launch {
        val data = withContext(Dispatchers.IO) { chatStopRecordingData(file) }
        val uploaded = if (data == null) Result.failure(IllegalStateException("Не удалось прочитать видео"))
            else vm.uploadVideo("data:video/mp4;base64,$data", duration)
        busy.value = false
        uploaded
            .onSuccess { url -> send(scope, busy, error, isGroup, state, peerId, vm, messages, replyTo, polled, text, "", "video_note", listOf(MediaItem(type = "video/mp4", url = url)), duration = duration) }
            .onFailure { error.value = it.userMessage() }
    }
}

/** Saves the edited text and attachments; the local copy is updated at once and the editor cleared. */
internal fun saveEditing(
    scope: CoroutineScope,
    editingMessage: MutableState<Message?>,
    busy: MutableState<Boolean>,
    pendingMedia: MutableState<List<PendingChatMedia>>,
    text: MutableState<String>,
    error: MutableState<String>,
    vm: AppViewModel,
    polled: MutableState<List<Message>>,
) {
    val message = editingMessage.value ?: return
    val newText = text.value.trim()
    val media = pendingMedia.value.map { it.item }
    busy.value = true
    scope.launch {
        vm.editMessage(message.id, newText, media)
            .onSuccess {
                polled.value = polled.value.map { if (it.id == message.id) it.copy(text = newText, media = media, editedAt = System.currentTimeMillis()) else it }
                editingMessage.value = null
                text.value = ""
                pendingMedia.value = emptyList()
            }
            .onFailure { error.value = it.userMessage() }
        busy.value = false
    }
}

/** Puts the message's text and attachments into the composer for editing. */
internal fun startEditing(
    editingMessage: MutableState<Message?>,
    text: MutableState<String>,
    pendingMedia: MutableState<List<PendingChatMedia>>,
    cropIndex: MutableState<Int>,
    error: MutableState<String>,
    message: Message,
) {
    editingMessage.value = message
    text.value = message.text
    pendingMedia.value = message.media.map { PendingChatMedia(it, image = it.type.startsWith("image")) }
    cropIndex.value = -1
    error.value = ""
}

internal fun cancelEditing(
    editingMessage: MutableState<Message?>,
    text: MutableState<String>,
    pendingMedia: MutableState<List<PendingChatMedia>>,
    cropIndex: MutableState<Int>,
) {
    editingMessage.value = null
    text.value = ""
    pendingMedia.value = emptyList()
    cropIndex.value = -1
}

/** Adds or removes the message; selection mode ends with the last one removed. */
internal fun toggleSelection(selectionMode: MutableState<Boolean>, selectedIds: MutableState<Set<String>>, message: Message) {
    val ids = if (message.id in selectedIds.value) selectedIds.value - message.id else selectedIds.value + message.id
    selectedIds.value = ids
    selectionMode.value = ids.isNotEmpty()
}

/** Copies the selected messages in chat order, one a line, and ends selection mode. */
internal fun copySelected(messages: List<Message>, context: Context, selectedIds: MutableState<Set<String>>, selectionMode: MutableState<Boolean>) {
    val copied = messages.filter { it.id in selectedIds.value }.map { ChatCopyText(it) }.filter { it.isNotBlank() }.joinToString("\n")
    val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    if (copied.isNotBlank()) manager?.setPrimaryClip(ClipData.newPlainText("fmb", copied))
    selectedIds.value = emptySet()
    selectionMode.value = false
}

/**
 * Forwards the queued messages to the dialog; a group target gets its name and members. On success
 * the queue and the selection are cleared, which closes the forward dialog.
 */
internal fun forwardTo(
    scope: CoroutineScope,
    forwardQueue: MutableState<List<Message>>,
    forwardBusy: MutableState<Boolean>,
    state: State<FullState>,
    vm: AppViewModel,
    selectedIds: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>,
    error: MutableState<String>,
    peerId: String,
) {
    val ids = forwardQueue.value.map { it.id }
    if (ids.isEmpty()) return
    val (groupName, members) = if (peerId.startsWith("group:")) groupTarget(state.value, peerId, emptyList()) else null to emptyList()
    forwardBusy.value = true
    scope.launch {
        vm.forwardMessages(ids, peerId, groupName, members)
            .onSuccess {
                forwardQueue.value = emptyList()
                selectedIds.value = emptySet()
                selectionMode.value = false
            }
            .onFailure { error.value = it.userMessage() }
        forwardBusy.value = false
    }
}

/**
 * Position of the message in the chat's lazy list, counting the day headers ChatScreenMessageList
 * puts before each day's first message; -1 when it is not there.
 */
internal fun messageIndex(messages: List<Message>, id: String): Int {
    var lastDay = ""
    var index = 0
    messages.forEach { msg ->
        val day = SimpleDateFormat("dd.MM.yyyy", Locale("ru")).format(Date(msg.timestamp))
        if (day != lastDay) {
            lastDay = day
            index++
        }
        if (msg.id == id) return index
        index++
    }
    return -1
}

/**
 * Opens the crop dialog for the attachment. One without a picked uri (already cropped, or taken
 * from an edited message) is first copied to a file the dialog can read.
 */
internal fun cropAttachment(
    scope: CoroutineScope,
    pendingMedia: MutableState<List<PendingChatMedia>>,
    cropIndex: MutableState<Int>,
    context: Context,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    index: Int,
) {
    val media = pendingMedia.value.getOrNull(index) ?: return
    if (media.uri != null) {
        cropIndex.value = index
        return
    }
    busy.value = true
    scope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                File.createTempFile("crop_", ".img", context.cacheDir).apply { writeBytes(MediaSaver.readBytes(media.item.url)) }
            }
        }.onSuccess { file ->
            pendingMedia.value = pendingMedia.value.toMutableList().also { if (index in it.indices) it[index] = media.copy(uri = Uri.fromFile(file)) }
            cropIndex.value = index
        }.onFailure { error.value = it.userMessage() }
        busy.value = false
    }
}

internal fun openFile(scope: CoroutineScope, context: Context, error: MutableState<String>, item: MediaItem) {
    scope.launch { MediaOpener.open(context, item).onFailure { error.value = it.userMessage() } }
}

/** Adds every sticker of a pack seen in the chat to my own stickers; the pack view closes on success. */
internal fun saveStickerPack(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    vm: AppViewModel,
    stickerPack: MutableState<StickerPack?>,
    error: MutableState<String>,
    pack: StickerPack,
) {
    saving.value = true
    scope.launch {
        vm.addStickersToMine(pack.stickers)
            .onSuccess {
                stickerPack.value = null
                error.value = ""
            }
            .onFailure { error.value = it.userMessage() }
        saving.value = false
    }
}

/** Saves the picture to Downloads; throws when it could not be saved. */
internal suspend fun saveImageToGallery(context: Context, url: String) {
    val path = MediaSaver.save(context, url, MediaSaver.mimeFromUrl(url) ?: "image/jpeg", "fmb-${System.currentTimeMillis()}").getOrThrow()
    Toast.makeText(context, "Сохранено в Загрузки: $path", Toast.LENGTH_LONG).show()
}

/** Shares the picture through the system chooser, from a copy in the shared cache folder. */
internal suspend fun shareImage(context: Context, url: String) {
    val mime = MediaSaver.mimeFromUrl(url) ?: "image/jpeg"
    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "jpg"
    val file = withContext(Dispatchers.IO) {
        File(File(context.cacheDir, "shared").apply { mkdirs() }, "fmb-${System.currentTimeMillis()}.$ext")
            .apply { writeBytes(MediaSaver.readBytes(url)) }
    }
    val uri = FileProvider.getUriForFile(context, "ru.ralrarex.app.files", file)
    val share = Intent(Intent.ACTION_SEND).apply {
        type = mime
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(share, "Поделиться"))
}
