/*
 * Checks how fmbpoti builds and changes the play queue: a whole playlist, a tapped row, shuffle, a
 * jump from the queue sheet, a track that fails to load, edits from the track menu, and playing
 * all search results. Assertions read PotiPlayer's state through ids() and state. They poll with
 * until, because the player updates apart from the UI. Sources default to the silent address, so
 * tracks buffer without an error.
 */
package ru.ralrarex.app

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Очередь fmbpoti: поиск без результата и «слушать всё», плейлист целиком, с выбранного трека и вперемешку, переход по листу очереди, правка очереди. */
class PotiQueueJobsTest : PotiAppTest() {
    /**
     * Road titles in seeded order, so the list index equals the queue position before any
     * reordering.
     */
    private val titles = listOf("Ветер", "Море", "Горы")

    @Test
    fun aPlaylistPlaysFromATrackShufflesAndJumpsInTheQueue() {
        openPoti()
        openList("Дорога")
        click("СЛУШАТЬ")
        // queueId ties the queue to the road shelf.
        until { ids() == listOf("s1", "s2", "s3") && state.index == 0 && state.queueId == "road" }
        click("Горы")
        until { state.index == 2 }
        click("ПЕРЕМЕШАТЬ")
        // Shuffle only sets the flag; the queue list keeps its order.
        until { state.shuffle && ids() == listOf("s1", "s2", "s3") }
        // The mini player, last on screen, opens the full player.
        compose.onAllNodesWithText("Дорога").onLast().performClick()
        click(hasContentDescription("Очередь"))
        waitText("ОЧЕРЕДЬ")
        // The next position wraps around: from index 2 the target is (2+1)%3 = 0.
        val target = (state.index + 1) % 3
        // The queue sheet is drawn last, so onLast picks its row over the playlist row with the
        // same title.
        compose.onAllNodesWithText(titles[target]).onLast().performClick()
        until { state.index == target }
    }

    @Test
    fun aTrackThatFailsToLoadIsSkippedAndTheNextOneLoads() {
        // s1 gets a body that is not audio. The other songs keep the silent address.
        val broken = server.url.trimEnd('/') + server.save("audio/mpeg", "не музыка".toByteArray())
        openPoti { if (it == "s1") broken else "http://127.0.0.2:${silent.localPort}/$it.mp3" }
        openList("Дорога")
        click("СЛУШАТЬ")
        // Each poll moves the main looper on by one second, so the player can fail on s1 and go
        // on. Index 1 while buffering means s2 is loading.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); state.index == 1 && state.buffering }
    }

    @Test
    fun tracksAreQueuedPlayedNextAndRemovedFromTheQueue() {
        openPoti()
        openList("Дорога")
        // Starting from an empty queue: add s1, then add s3, then «Играть следующим» puts s2 right
        // after the current index 0, giving s1, s2, s3.
        trackMenu(0)
        click("Добавить в очередь")
        until { ids() == listOf("s1") }
        trackMenu(2)
        click("Добавить в очередь")
        until { ids() == listOf("s1", "s3") }
        trackMenu(1)
        click("Играть следующим")
        until { ids() == listOf("s1", "s2", "s3") }
        trackMenu(0)
        click("Убрать из очереди")
        // Removing the current s1 moves s2 to index 0.
        until { ids() == listOf("s2", "s3") && state.index == 0 }
    }

    @Test
    fun searchFindsNothingThenPlaysAllFound() {
        openPoti()
        val search = compose.onAllNodes(hasSetTextAction())[0]
        search.performTextReplacement("Скрипка")
        click(hasContentDescription("Найти"))
        waitText("Ничего не найдено")
        search.performTextReplacement("р")
        click(hasContentDescription("Найти"))
        // The first list of results loads many classes: on a busy machine it can take longer than 10 s.
        compose.waitUntil(30_000) { !gone("СЛУШАТЬ ВСЁ") }
        click("СЛУШАТЬ ВСЁ")
        // «р» matches Ветер, Море, Горы and Гитара but not Блюз, so s4 is left out.
        until { ids() == listOf("s1", "s2", "s3", "s5") && state.index == 0 && state.queueTitle == "Поиск: р" }
    }
}
