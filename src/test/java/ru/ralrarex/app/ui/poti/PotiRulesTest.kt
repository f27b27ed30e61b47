/*
 * Tests the music section's local rules. These cover the history of opened playlists, upload and
 * offline download through PotiRepository, and the playback queue in PotiPlayer. setUp signs in
 * against a fresh test server. PotiPlayer is a single object, so tearDown clears its queue before
 * stopping the server.
 */
package ru.ralrarex.app.ui.poti

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ralrarex.app.FmbApp
import ru.ralrarex.app.data.AuthResult
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.startStubServer
import ru.ralrarex.stub.StubServer

@RunWith(RobolectricTestRunner::class)
class PotiRulesTest {
    private lateinit var server: StubServer
    private val app get() = ApplicationProvider.getApplicationContext<FmbApp>()

    @Before
    fun setUp() {
        server = startStubServer()
        runBlocking { assertTrue(app.repository.login("anna", "anna123") is AuthResult.Success) }
    }

    @After
    fun tearDown() {
        PotiPlayer.clearQueue()
        server.stop()
    }

    @Test
    fun historyKeepsTheSixNewestAndMovesAReopenedOneToTheFront() {
        (1..7).forEach { PotiHistory.record(app, PotiPlaylist(id = "p$it", title = "Полка $it")) }
        assertEquals(listOf("p7", "p6", "p5", "p4", "p3", "p2"), PotiHistory.list(app).map { it.id })
        // Recording a listed playlist again moves it to the front instead of adding a second copy.
        PotiHistory.record(app, PotiPlaylist(id = "p4", title = "Полка 4"))
        assertEquals(listOf("p4", "p7", "p6", "p5", "p3", "p2"), PotiHistory.list(app).map { it.id })
    }

    @Test
    fun uploadNamesTheFileByItsMimeTypeAndOfflineIndexTracksDownloads() = runBlocking {
        val source = File(app.cacheDir, "picked").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The title is kept as given, and the extension follows the MIME type audio/wav rather
        // than the source file name.
        val track = PotiRepository.upload(app, Uri.fromFile(source), "Песня", "audio/wav").getOrThrow()
        assertEquals("Песня", track.title)
        assertTrue(track.src.endsWith(".wav"))

        val broken = PotiTrack(id = "gone", title = "Нет файла", src = "uploads/missing.mp3")
        val tracks = listOf(track, broken)
        // Downloads are counted under the playlist key "up". The broken track's file is missing on
        // the server, so only 1 of 2 tracks downloads and the playlist is not fully downloaded.
        assertEquals(1, PotiRepository.download(app, "up", tracks).getOrThrow())
        assertEquals(1, PotiRepository.downloadedCount(app, "up", tracks))
        assertFalse(PotiRepository.isDownloaded(app, "up", tracks))
        assertTrue(PotiRepository.isDownloaded(app, "up", listOf(track)))
        // The local copy keeps all 2048 bytes written to the source.
        assertTrue(File(PotiRepository.localTrackPath(app, "up", track.id)!!).length() == 2048L)

        // removeDownload returns how many files it removed; after that no local path is found and
        // the count drops to 0.
        assertEquals(1, PotiRepository.removeDownload(app, "up"))
        assertNull(PotiRepository.localTrackPath(app, "up", track.id))
        assertEquals(0, PotiRepository.downloadedCount(app, "up", tracks))
    }

    @Test
    fun queueEnqueuesOncePlaysNextAfterTheCurrentAndRemovesAroundIt() {
        val t = (1..3).map { PotiTrack(id = "t$it", title = "Трек $it", src = "uploads/t$it.mp3") }
        // Starting at index 1 makes t2 current. Enqueueing t1, already in the queue, adds nothing,
        // and t4 goes to the end. playNext puts t5 right after the current t2.
        PotiPlayer.playQueue(app, t, startIndex = 1, queueTitle = "Полка", cover = "")
        PotiPlayer.enqueue(app, t[0])
        PotiPlayer.enqueue(app, PotiTrack(id = "t4", title = "Трек 4", src = "uploads/t4.mp3"))
        PotiPlayer.playNext(app, PotiTrack(id = "t5", title = "Трек 5", src = "uploads/t5.mp3"))
        assertEquals(listOf("t1", "t2", "t5", "t3", "t4"), PotiPlayer.state.queue.map { it.id })
        // Removing t1, which sits before the current track, shifts the index from 1 to 0, so t2
        // stays current.
        PotiPlayer.removeFromQueue(0)
        assertEquals(0, PotiPlayer.state.index)
        assertEquals(listOf("t2", "t5", "t3", "t4"), PotiPlayer.state.queue.map { it.id })
    }
}
