/*
 * Tests chat helpers outside the UI. It calls the screen's click actions directly with plain
 * MutableState holders and reads the results from the test server's message list. setUp starts a
 * fresh server and signs the view model in. The tests cover building dialogs from messages,
 * choosing a send's kind, reply and group members, forwarding to favourites and a group, and
 * sending or cancelling a voice note.
 */
package ru.ralrarex.app.ui.screens

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.FmbApp
import ru.ralrarex.app.data.AuthResult
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.data.User
import ru.ralrarex.app.startStubServer
import ru.ralrarex.stub.StubServer

/** Правила чата: диалоги из сообщений, выбор при отправке, пересылка, голосовое. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private lateinit var server: StubServer
    private val app get() = ApplicationProvider.getApplicationContext<FmbApp>()
    private lateinit var vm: AppViewModel
    /**
     * A getter, so each use wraps the view model's current state in a new holder; an action gets a
     * snapshot taken when it is passed.
     */
    private val state get() = mutableStateOf(vm.state.value ?: FullState())
    private val busy = mutableStateOf(false)
    private val error = mutableStateOf("")
    private val replyTo = mutableStateOf<ReplyTo?>(null)
    private val polled = mutableStateOf(emptyList<Message>())
    private val text = mutableStateOf("")

    @Before
    fun setUp() {
        server = startStubServer()
        vm = AppViewModel(app)
        runBlocking { assertTrue(vm.login("admin", "admin123") is AuthResult.Success) } // u1
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The newest message the server stored; each check below reads it after an action.
     */
    private fun lastStored() = server.messages.last()

    @Test
    fun dialogsAreBuiltFromMessages() {
        val users = listOf(User(id = "me", username = "me"), User(id = "u2", username = "anna"), User(id = "u3", username = "bob"))
        val messages = listOf(
            Message(id = "1", fromUserId = "me", toUserId = "u2", text = "привет", timestamp = 10),
            Message(id = "2", fromUserId = "u2", toUserId = "me", text = "ответ", timestamp = 20),
            Message(id = "3", fromUserId = "u2", toUserId = "me", text = "прочитано", timestamp = 30, readBy = listOf("me")),
            Message(id = "4", fromUserId = "u3", toUserId = "group:g", text = "всем", timestamp = 40, groupId = "g", groupName = "Клуб", members = listOf("me", "u3")),
            Message(id = "5", fromUserId = "u2", toUserId = "group:x", text = "чужая", timestamp = 50, groupId = "x", members = listOf("u2", "u3")),
            Message(id = "6", fromUserId = "u2", toUserId = "u3", text = "не мне", timestamp = 60),
        )
        // For "me", messages 1–3 form one dialog with u2, and message 4 forms a group dialog
        // because "me" is among its members. Message 5 (a group without "me") and message 6
        // (between two others) are dropped.
        val dialogs = buildDialogs(FullState(users = users, directMessages = messages), "me")
        // Favourites come first even when empty, then by the latest message; foreign groups and chats are left out.
        assertEquals(listOf("fav:me", "group:g", "u2"), dialogs.map { it.peerId })
        assertEquals(listOf("Избранное", "Клуб", "anna"), dialogs.map { it.title })
        // In the u2 dialog only message 2 is unread, since message 3 lists "me" in readBy. The
        // group's single message from u3 also counts as unread.
        assertEquals(listOf(0, 1, 1), dialogs.map { it.unread })
        // A dialog's last is its newest message: here id 3, at timestamp 30.
        assertEquals("3", dialogs.last().last.id)
        assertTrue(dialogs[1].isGroup && dialogs[0].isFavorite)
        // With includeFavorites = false the favourites entry disappears and the rest keep their
        // order.
        assertEquals(listOf("group:g", "u2"), buildDialogs(FullState(users = users, directMessages = messages), "me", includeFavorites = false).map { it.peerId })
    }

    /**
     * Wraps one press of send in coroutineScope, so runBlocking returns only after the launched
     * send has finished; by then the pending media list must be empty.
     */
    private fun sendClick(media: List<PendingChatMedia>, peerId: String = "u2") = runBlocking {
        coroutineScope {
            val pending = mutableStateOf(media)
            SendClick(mutableStateOf(null), this, busy, pending, text, error, vm, polled, mutableStateOf(3), false, state, peerId, emptyList(), replyTo)()
            assertTrue(pending.value.isEmpty())
        }
    }

    @Test
    fun sendChoosesKindReplyAndGroupMembers() {
        val pixel = MediaItem("image/png", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        replyTo.value = ReplyTo("m1", "admin", "Привет, Анна!")
        text.value = "  текст  "
        // The text is trimmed before sending. The reply reference goes with the message and is
        // then cleared, and the sent message is appended to polled.
        sendClick(emptyList())
        assertEquals("text" to "текст", lastStored().kind to lastStored().text)
        assertEquals("m1", lastStored().replyTo?.id)
        assertNull(replyTo.value)
        assertEquals(lastStored().id, polled.value.last().id)

        // One image is sent with kind "image" and two with "media_group", and no error is set
        // along the way.
        sendClick(listOf(PendingChatMedia(pixel, image = true)))
        assertEquals("image", lastStored().kind)
        sendClick(listOf(PendingChatMedia(pixel, image = true), PendingChatMedia(pixel, image = true)))
        assertEquals("media_group", lastStored().kind)
        assertEquals("", error.value)

        // A group message names the group and every member its messages list.
        val group = listOf(
            Message(id = "a", toUserId = "group:g", groupId = "g", groupName = "Клуб", members = listOf("u1", "u2")),
            Message(id = "b", toUserId = "group:g", groupId = "g", members = listOf("u1", "u3")),
            Message(id = "c", toUserId = "group:h", groupId = "h", groupName = "Другая", members = listOf("u9")),
        )
        // The name comes from the message that has one. The members are the union of a and b (u1,
        // u2, u3) in first-seen order, and group h is ignored.
        assertEquals("Клуб" to listOf("u1", "u2", "u3"), groupTarget(FullState(directMessages = group), "group:g", emptyList()))
    }

    @Test
    fun forwardingCopiesTheQueueAndEndsSelection() = runBlocking {
        // Creates a real group with u2, so its dialog appears in the state that buildDialogs reads
        // below.
        val groupId = vm.createGroup("Клуб", listOf("u2")).getOrThrow()
        val queue = mutableStateOf(server.messages.filter { it.id == "m1" })
        val selected: MutableState<Set<String>> = mutableStateOf(setOf("m1"))
        val selection = mutableStateOf(true)
        // The same message m1 is forwarded once to u1's favourites and once to the group. The
        // queue is refilled before each pass because a finished forward empties it.
        for (peer in listOf("fav:u1", "group:$groupId")) {
            queue.value = server.messages.filter { it.id == "m1" }
            coroutineScope {
                val dialog = buildDialogs(state.value, "u1").first { it.peerId == peer }
                ForwardToDialogAction(dialog, this, queue, busy, state, vm, selected, selection, error)()
            }
            assertEquals("Привет, Анна!", lastStored().text)
            // After each forward, the queue, the selected set and the selection mode are all
            // reset.
            assertTrue(queue.value.isEmpty() && selected.value.isEmpty() && !selection.value)
        }
        // The second-to-last stored message is the favourites copy, and the last is the group copy
        // with the group id and members u1 and u2.
        assertEquals("fav:u1", server.messages[server.messages.size - 2].toUserId)
        assertEquals(groupId, lastStored().groupId)
        assertEquals(listOf("u1", "u2"), lastStored().members)
    }

    @Test
    fun voiceNoteIsSentAsAudioDataUrlWithItsDuration() = runBlocking {
        val bytes = ByteArray(300) { it.toByte() }
        // Starts a real MediaRecorder, then overwrites its output file with known bytes so the
        // upload can be compared byte for byte. startedAt is set 3 400 ms in the past.
        fun record(): Triple<MutableState<MediaRecorder?>, MutableState<File?>, MutableState<Long>> {
            val file = File(app.cacheDir, "voice_test.m4a")
            val recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            file.writeBytes(bytes) // what the microphone recorded
            return Triple(mutableStateOf(recorder), mutableStateOf(file), mutableStateOf(System.currentTimeMillis() - 3_400))
        }
        val recording = mutableStateOf(true)
        val (recorder, file, startedAt) = record()
        val stored = file.value!!
        coroutineScope {
            ToggleRecordingClick(recording, this, recorder, file, startedAt, vm, error, busy, false, state, "u2", emptyList(), replyTo, polled, text, mutableStateOf(false))()
        }
        val voice = lastStored()
        // 3 400 ms of recording is reported as a duration of 3.
        assertEquals("voice" to 3, voice.kind to voice.duration)
        // The voice URL points under /uploads/, and the part after it is the key of the stored
        // upload.
        val upload = server.uploads.getValue(voice.voiceUrl!!.substringAfter("/uploads/"))
        assertEquals("audio/mp4", upload.mime)
        assertArrayEquals(bytes, upload.bytes)
        // After the toggle stops the recording, recording is off and the temporary file is
        // deleted.
        assertFalse(recording.value || stored.exists())

        // Cancelling drops the recording: nothing is sent.
        val count = server.messages.size
        recording.value = true
        val (recorder2, file2, startedAt2) = record()
        coroutineScope {
            // Stopping through this action cancels instead: the file is deleted and the message
            // count stays the same.
            StopRecordingAction(this, recorder2, recording, file2, startedAt2, vm, error, busy, false, state, "u2", emptyList(), replyTo, polled, text)()
        }
        assertEquals(count, server.messages.size)
        assertFalse(File(app.cacheDir, "voice_test.m4a").exists())
    }
}
