/*
 * Drives the chat screen under Robolectric: each test opens a conversation with ChatAppTest
 * helpers, acts on the Compose tree by text and content description, then checks the screen and
 * the server's messages, statuses and uploads. Native graphics mode lets the tests encode and
 * decode real PNG bitmaps. The ShadowMicrophone shadow, registered through Config, writes the
 * known VOICE bytes when recording stops, so the uploaded voice note can be compared byte for
 * byte. picture and attachCropped build and crop the photos that the attachment tests send.
 */
package ru.ralrarex.app

import android.Manifest
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import ru.ralrarex.app.data.JsonHelpers
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.ui.screens.voicePlaybackProgress
import ru.ralrarex.app.util.MediaCache
import ru.ralrarex.stub.StubServer

/** What the microphone's stand-in records. */
private val VOICE = ByteArray(300) { it.toByte() }

/** The microphone's stand-in: the recording is in the output file once the recorder stops. */
@Implements(MediaRecorder::class)
class ShadowMicrophone : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        // super.stop runs first, so the shadow's own stop handling is finished before the write.
        // The output file then holds exactly VOICE: 300 bytes of 0 to 299, each wrapped to a byte.
        // recordSendAndPlayAVoiceNote compares these bytes with both the upload and the media
        // cache.
        super.stop()
        File(outputPath).writeBytes(VOICE)
    }
}

/** Messages and chat (map/jobs.md §6–7) through MainActivity against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowMicrophone::class])
class ChatJobsTest : ChatAppTest() {
    private val pixel = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    /**
     * Looks up the server's stored upload by the part of a media URL after "/uploads/". A null URL
     * fails at !! before the lookup, and getValue throws if the server holds no such upload.
     */
    private fun upload(url: String?) = server.uploads.getValue(url!!.substringAfter("/uploads/"))

    /**
     * Writes a filled width×height PNG into the app cache and returns a file Uri for the picker.
     * The file name carries only the width, so two calls with the same width overwrite one file.
     */
    private fun picture(width: Int, height: Int): Uri {
        val file = File(app.cacheDir, "picked-$width.png")
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(-0x10000) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Attaches [photo] through the cropper, its frame dragged in from the bottom-right corner. */
    private fun attachCropped(photo: Uri) {
        desc("Вложение")
        click("Фото или видео")
        pick(photo)
        desc("Обрезать")
        waitText("ОБРЕЗКА ФОТО")
        until { shown(hasContentDescription("crop")) }
        // Drags from 2 px inside the bottom-right corner to the centre, which shrinks the crop
        // frame so the saved photo is smaller than the source. Starting 2 px inside keeps the
        // touch within the node's bounds.
        compose.onNode(hasContentDescription("crop")).performTouchInput { swipe(bottomRight - Offset(2f, 2f), center, 400) }
        click("СОХРАНИТЬ")
        // Waiting for the cropper's title to go keeps the next taps from landing on the cropper.
        until { !shown(hasText("ОБРЕЗКА ФОТО")) }
    }

    @Test
    fun anOpenChatMarksReadFollowsTheLongPollAndShowsTyping() {
        chat("admin", "anna", "anna123")
        // The open chat must mark m1 as read, so the test waits until the server lists u2 in its
        // readBy.
        until { "u2" in server.messages.first { it.id == "m1" }.readBy }
        // admin sends straight to the server, so the text can only appear if the open chat keeps
        // fetching new messages.
        asUser("admin", "admin123", "send", """{"toUserId":"u2","text":"Как дела?"}""")
        waitText("Как дела?")
        asUser("admin", "admin123", "status", """{"toUserId":"u2","type":"typing","active":true}""")
        waitText("печатает…")
        fill("Хорошо")
        // Typing into the input must post an active typing status from u2 to u1 on the server.
        until { server.statuses.any { it.fromUserId == "u2" && it.toUserId == "u1" && it.type == "typing" && it.active } }
    }

    @Test
    fun editAndDeleteMyMessage() {
        chat("anna")
        longPress("Привет, Анна!")
        click("Изменить")
        waitText("Редактирование сообщения")
        send("Привет, Анна! Как ты?")
        // The edit is checked on the server first, then the "изм." marker is checked on screen.
        until { server.messages.single().text == "Привет, Анна! Как ты?" }
        waitText("изм.")
        longPress("Привет, Анна! Как ты?")
        click("Удалить")
        waitText("Сообщений пока нет")
        // The empty-chat text alone would not show that the server deleted the message, so the
        // server's list is checked as well.
        assertTrue(server.messages.isEmpty())
    }

    @Test
    fun attachACroppedPhotoAndAFile() {
        chat("anna")
        attachCropped(picture(200, 100))
        desc("Вложение")
        click("Файл")
        pick(Uri.fromFile(File(app.cacheDir, "notes.txt").apply { writeText("заметки") }))
        waitText("ФАЙЛ")
        desc("Отправить")
        // Both attachments go into one media_group message. It is destructured in attachment
        // order: the photo first, then the file.
        until { last().kind == "media_group" }
        val (photo, file) = last().media
        val bytes = upload(photo.url).bytes
        // Cropping must have narrowed the 200-px-wide source, so the decoded width lies in 1..199.
        assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width in 1 until 200)
        assertEquals("заметки", upload(file.url).bytes.decodeToString())
        waitText("📎 файл")
    }

    @Test
    fun aPhotoLowerThanTheFrameIsCroppedAndSent() {
        chat("anna")
        attachCropped(picture(2000, 40))
        desc("Отправить")
        // A 2000×40 photo is lower than the crop frame. The test passes once the last message
        // carries any media, so cropping such a thin picture must not block the send.
        until { last().media.isNotEmpty() }
    }

    @Test
    fun recordSendAndPlayAVoiceNote() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every media item reports a 3000 ms duration with no preparation delay, so the player can
        // prepare and voicePlaybackProgress becomes non-null.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        chat("anna")
        desc("Видео или голосовое")
        click("Голосовое")
        waitText("Запись голосового")
        // While the recorder is open, the app must send an active recording status from u1.
        until { server.statuses.any { it.fromUserId == "u1" && it.type == "recording" && it.active } }
        // A second tap on the same control ends the recording and sends it as a voice message.
        desc("Видео или голосовое")
        until { last().kind == "voice" }
        // The upload must be typed audio/mp4 and hold exactly the VOICE bytes that
        // ShadowMicrophone wrote.
        assertEquals("audio/mp4", upload(last().voiceUrl).mime)
        assertArrayEquals(VOICE, upload(last().voiceUrl).bytes)
        desc("Слушать")
        until { voicePlaybackProgress() != null }
        // Playing the note must also cache the file, and the cached copy must match VOICE.
        assertArrayEquals(VOICE, MediaCache.cached(app, last().voiceUrl!!)!!.readBytes())
    }

    @Test
    fun theVideoNoteRecorderOpensAndAReceivedNotePlays() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // A 64-byte zero-filled video is saved on the server and sent from u2 as a video note, so
        // playback is tested without any camera.
        val note = server.save("video/mp4", ByteArray(64))
        server.messages += Message(id = "v", fromUserId = "u2", toUserId = "u1", kind = "video_note", media = listOf(MediaItem("video/mp4", note)), timestamp = now)
        chat("anna")
        desc("Видео или голосовое")
        click("Видеокружок")
        waitText("Удерживай — запись")
        // The camera is a device: without one the recorder says so instead of recording.
        compose.onNode(hasText("●")).performTouchInput { click() }
        waitText("Камера недоступна")
        desc("Закрыть")
        desc("Смотреть видеокружок")
        // The received note's player shows its time starting from 0:00.
        waitText("0:00 ·")
    }
}
