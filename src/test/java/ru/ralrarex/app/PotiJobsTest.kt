/*
 * Drives the fmbpoti music screens against the stub server's music store. Each test first calls
 * openPoti, which signs in and seeds the shelves and songs, then acts on the UI and checks the
 * stub's shelves, the player state or the repository's download files. A search result is played,
 * saved, unsaved and added to a playlist. Files picked through a content intent are uploaded into
 * the user's up-u2 shelf. A playlist download makes its rows show «офлайн», and removing the
 * download clears them again.
 */
package ru.ralrarex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack

/** Музыка fmbpoti через MainActivity: главная, плейлисты, поиск, плеер и очередь, загрузки. */
class PotiJobsTest : PotiAppTest() {
    @Test
    fun searchPlaysSavesAndAddsATrackToAPlaylist() {
        openPoti()
        // The first text field on the home screen is the search box. Among the seeded songs,
        // «Гитар» matches only s5 «Гитара».
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Гитар")
        click(hasContentDescription("Найти"))
        waitText("СЛУШАТЬ ВСЁ")
        waitText("Гитарный рок")
        click("Гитара")
        // Tapping a result plays only that track, so the queue holds s5 alone and is titled after
        // the query.
        until { ids() == listOf("s5") && state.queueTitle == "Поиск: Гитар" }

        click(hasContentDescription("Сохранить"))
        until { "u2" in shelves.getValue("rock").savedBy }
        click(hasContentDescription("Убрать из сохранённых"))
        until { shelves.getValue("rock").savedBy.isEmpty() }

        click(hasContentDescription("Добавить в плейлист"))
        click("Вечер")
        // The seeded «Вечер» shelf (eve) was empty, so s5 becomes its only track.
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
        // The two picked files come back as clip data with two items, so the upload sees two
        // files. The toast count and the size of shelf up-u2 both expect 2.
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
        // Every song source is one saved audio/mpeg body on the stub server, so the download
        // fetches real bytes.
        openPoti { server.save("audio/mpeg", ByteArray(512) { it.toByte() }) }
        openList("Дорога")
        fun offline() = compose.onAllNodesWithText("офлайн").fetchSemanticsNodes().size
        assertEquals(0, offline())
        click("СКАЧАТЬ")
        waitText("УДАЛИТЬ ЗАГРУЗКУ")
        // downloadedCount is given the three road tracks s1 to s3 and must report all three as
        // stored under the playlist id road.
        assertEquals(3, PotiRepository.downloadedCount(app, "road", server.music.songs.values.filter { it.id in listOf("s1", "s2", "s3") }.map { PotiTrack(it.id, it.title, it.src) }))
        until { offline() == 3 } // the open playlist's rows follow the download
        click("УДАЛИТЬ ЗАГРУЗКУ")
        waitText("СКАЧАТЬ")
        assertEquals(null, PotiRepository.localTrackPath(app, "road", "s1"))
        until { offline() == 0 }
    }
}
