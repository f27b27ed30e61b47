package ru.ralrarex.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Binder
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.service.PotiPlaybackService
import ru.ralrarex.app.ui.poti.PotiPlayer
import ru.ralrarex.stub.StubPoti

/** Музыка fmbpoti через MainActivity: главная, плейлисты, поиск, плеер и очередь, загрузки. */
class PotiJobsTest : AppTest() {
    /** Адрес, который принимает соединение и молчит: плеер буферизует и не перескакивает по ошибке. */
    private val silent = ServerSocket(0, 50, InetAddress.getByName("127.0.0.2"))
    private val shelves get() = server.music.shelves
    private val state get() = PotiPlayer.state

    @Before
    fun bindSession() {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PotiPlaybackService::class.java), Binder())
    }

    @After
    fun tearDown() {
        PotiPlayer.clearQueue()
        silent.close()
    }

    /** Полки: мои «Дорога» (3 трека) и «Вечер», чужие «Джаз» (сохранён) и «Гитарный рок». */
    private fun openPoti(files: Boolean = false) {
        accept()
        signIn("anna", "anna123")
        with(server.music) {
            fun shelf(id: String, title: String, owner: String, vararg tracks: Pair<String, String>) =
                StubPoti.Shelf(id, title, owner, false, 1L).also { p ->
                    shelves[id] = p
                    tracks.forEach { (tid, t) ->
                        val src = if (files) server.save("audio/mpeg", ByteArray(512) { it.toByte() }) else "http://127.0.0.2:${silent.localPort}/$tid.mp3"
                        songs[tid] = StubPoti.Song(tid, t, src, 1L)
                        p.tracks += tid
                    }
                }
            shelf("road", "Дорога", "u2", "s1" to "Ветер", "s2" to "Море", "s3" to "Горы")
            shelf("eve", "Вечер", "u2")
            shelf("jazz", "Джаз", "u1", "s4" to "Блюз").savedBy += "u2"
            shelf("rock", "Гитарный рок", "u1", "s5" to "Гитара")
        }
        click(hasContentDescription("Меню"))
        click("FMBpoti")
        listOf("МОИ ПЛЕЙЛИСТЫ", "Загруженные", "СОХРАНЁННЫЕ", "Джаз").forEach { waitText(it) }
    }

    /** Opens a home card and waits for the playlist's chips (a tap during the screen's entry may miss). */
    private fun openList(title: String) {
        click(title)
        runCatching { compose.waitUntil(4_000) { !gone("СЛУШАТЬ") } }.onFailure { click(title); waitText("СЛУШАТЬ") }
    }

    private fun until(check: () -> Boolean) = compose.waitUntil(10_000, check)
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    private fun ids() = state.queue.map { it.id }

    @Test
    fun searchPlaysSavesAndAddsATrackToAPlaylist() {
        openPoti()
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Гитар")
        click(hasContentDescription("Найти"))
        waitText("СЛУШАТЬ ВСЁ")
        waitText("Гитарный рок")
        click("Гитара")
        until { ids() == listOf("s5") && state.queueTitle == "Поиск: Гитар" }

        click(hasContentDescription("Сохранить"))
        until { "u2" in shelves.getValue("rock").savedBy }
        click(hasContentDescription("Убрать из сохранённых"))
        until { shelves.getValue("rock").savedBy.isEmpty() }

        click(hasContentDescription("Добавить в плейлист"))
        click("Вечер")
        until { shelves.getValue("eve").tracks == listOf("s5") }
    }

    @Test
    fun pickedFilesUploadIntoUploaded() {
        openPoti()
        val picked = (1..2).map { i -> File(app.cacheDir, "Песня$i.mp3").apply { writeBytes(ByteArray(4096) { it.toByte() }) } }
        click(hasContentDescription("Загрузить треки"))
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val result = Intent().setData(Uri.fromFile(picked[0]))
            .apply { clipData = android.content.ClipData.newRawUri("", Uri.fromFile(picked[0])).apply { addItem(android.content.ClipData.Item(Uri.fromFile(picked[1]))) } }
        activity.receiveResult(request.intent, Activity.RESULT_OK, result)
        waitText("Загружено треков: 2")
        val up = shelves.getValue("up-u2")
        assertEquals(2, up.tracks.size)
        assertTrue(up.tracks.all { server.music.songs.getValue(it).title.startsWith("Песня") })
    }

    @Test
    fun aPlaylistDownloadsOfflineAndTheDownloadIsRemoved() {
        openPoti(files = true)
        openList("Дорога")
        fun offline() = compose.onAllNodesWithText("офлайн").fetchSemanticsNodes().size
        assertEquals(0, offline())
        click("СКАЧАТЬ")
        waitText("УДАЛИТЬ ЗАГРУЗКУ")
        assertEquals(3, PotiRepository.downloadedCount(app, "road", server.music.songs.values.filter { it.id in listOf("s1", "s2", "s3") }.map { PotiTrack(it.id, it.title, it.src) }))
        until { offline() == 3 } // the open playlist's rows follow the download
        click("УДАЛИТЬ ЗАГРУЗКУ")
        waitText("СКАЧАТЬ")
        assertEquals(null, PotiRepository.localTrackPath(app, "road", "s1"))
        until { offline() == 0 }
    }
}
