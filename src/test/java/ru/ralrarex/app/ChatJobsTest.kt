package ru.ralrarex.app

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
        super.stop()
        File(outputPath).writeBytes(VOICE)
    }
}

/** Messages and chat (map/jobs.md §6–7) through MainActivity against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowMicrophone::class])
class ChatJobsTest : AppTest() {
    private val pixel = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    private val now get() = server.now()
    private fun last() = server.messages.last()
    private fun upload(url: String?) = server.uploads.getValue(url!!.substringAfter("/uploads/"))
    private fun until(check: () -> Boolean) = compose.waitUntil(10_000, check)
    private fun shown(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    private fun inDialog(matcher: SemanticsMatcher) = matcher and hasAnyAncestor(isDialog())
    private fun desc(description: String) = click(hasContentDescription(description))

    /** Screens' requests run on the test's main thread here: a long poll with no news is refused at once, so none holds it up. */
    @Before
    fun shortPolls() {
        server.pollMillis = -1
    }

    private fun longPress(matcher: SemanticsMatcher) {
        val nodes = compose.onAllNodes(matcher)
        nodes.fetchSemanticsNodes().indices.map { nodes[it] }.first { it.isDisplayed() }.performTouchInput { longClick() }
    }

    private fun chats(name: String = "admin", password: String = "admin123") {
        accept()
        signIn(name, password)
        click("Чаты")
        waitText("Личные сообщения")
    }

    /** Opens the dialog titled [title] and waits until the list has left the screen. */
    private fun open(title: String) {
        waitText(title)
        click(title)
        until { compose.onAllNodesWithText("Личные сообщения").fetchSemanticsNodes().isEmpty() }
    }

    private fun chat(title: String, name: String = "admin", password: String = "admin123") {
        chats(name, password)
        open(title)
    }

    private fun send(text: String) {
        fill(text)
        desc("Отправить")
    }

    /** The system picker's answer: the file the user chose. */
    private fun pick(uri: Uri) {
        val shadow = shadowOf(compose.activity)
        until { shadow.peekNextStartedActivityForResult() != null }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun picture(width: Int, height: Int): Uri {
        val file = File(app.cacheDir, "picked-$width.png")
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(-0x10000) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** admin acting from another device: his own sign-in and a request to the stand-in. */
    private fun asAdmin(action: String, body: String) {
        fun post(path: String, json: String, token: String = "") = (URL(server.url + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("X-FMB-Token", token)
            outputStream.use { it.write(json.toByteArray()) }
            inputStream.use { it.readBytes().decodeToString() }
        }
        val login = post("api_auth.php?action=login", """{"username":"admin","password":"admin123"}""")
        post("api_messages.php?action=$action", body, Regex("\"authToken\":\"([^\"]+)").find(login)!!.groupValues[1])
    }

    @Test
    fun anOpenChatMarksReadFollowsTheLongPollAndShowsTyping() {
        chat("admin", "anna", "anna123")
        until { "u2" in server.messages.first { it.id == "m1" }.readBy }
        asAdmin("send", """{"toUserId":"u2","text":"Как дела?"}""")
        waitText("Как дела?")
        asAdmin("status", """{"toUserId":"u2","type":"typing","active":true}""")
        waitText("печатает…")
        fill("Хорошо")
        until { server.statuses.any { it.fromUserId == "u2" && it.toUserId == "u1" && it.type == "typing" && it.active } }
    }

    @Test
    fun editAndDeleteMyMessage() {
        chat("anna")
        longPress(hasText("Привет, Анна!"))
        click("Изменить")
        waitText("Редактирование сообщения")
        send("Привет, Анна! Как ты?")
        until { server.messages.single().text == "Привет, Анна! Как ты?" }
        waitText("изм.")
        longPress(hasText("Привет, Анна! Как ты?"))
        click("Удалить")
        waitText("Сообщений пока нет")
        assertTrue(server.messages.isEmpty())
    }

    @Test
    fun attachACroppedPhotoAndAFile() {
        chat("anna")
        desc("Вложение")
        click("Фото или видео")
        pick(picture(200, 100))
        desc("Обрезать")
        waitText("ОБРЕЗКА ФОТО")
        until { shown(hasContentDescription("crop")) }
        compose.onNode(hasContentDescription("crop")).performTouchInput { swipe(bottomRight - Offset(2f, 2f), center, 400) }
        click("СОХРАНИТЬ")
        until { !shown(hasText("ОБРЕЗКА ФОТО")) }
        desc("Вложение")
        click("Файл")
        pick(Uri.fromFile(File(app.cacheDir, "notes.txt").apply { writeText("заметки") }))
        waitText("ФАЙЛ")
        desc("Отправить")
        until { last().kind == "media_group" }
        val (photo, file) = last().media
        val bytes = upload(photo.url).bytes
        assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width in 1 until 200)
        assertEquals("заметки", upload(file.url).bytes.decodeToString())
        waitText("📎 файл")
    }

    @Test
    fun recordSendAndPlayAVoiceNote() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        chat("anna")
        desc("Видео или голосовое")
        click("Голосовое")
        waitText("Запись голосового")
        until { server.statuses.any { it.fromUserId == "u1" && it.type == "recording" && it.active } }
        desc("Видео или голосовое")
        until { last().kind == "voice" }
        assertEquals("audio/mp4", upload(last().voiceUrl).mime)
        assertArrayEquals(VOICE, upload(last().voiceUrl).bytes)
        desc("Слушать")
        until { voicePlaybackProgress() != null }
        assertArrayEquals(VOICE, MediaCache.cached(app, last().voiceUrl!!)!!.readBytes())
    }

    @Test
    fun theVideoNoteRecorderOpensAndAReceivedNotePlays() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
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
        waitText("0:00 ·")
    }
}
