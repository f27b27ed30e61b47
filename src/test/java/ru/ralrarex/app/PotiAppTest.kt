package ru.ralrarex.app

import android.content.ComponentName
import android.os.Binder
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.service.PotiPlaybackService
import ru.ralrarex.app.ui.poti.PotiPlayer
import ru.ralrarex.stub.StubPoti

/** Музыка через MainActivity с засеянными полками; сессия плеера привязана, очередь чистится после теста. */
abstract class PotiAppTest : AppTest() {
    /** Адрес, который принимает соединение и молчит: плеер буферизует без ошибок. */
    protected val silent = ServerSocket(0, 50, InetAddress.getByName("127.0.0.2"))
    internal val shelves get() = server.music.shelves
    protected val state get() = PotiPlayer.state

    @Before
    fun bindSession() {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PotiPlaybackService::class.java), Binder())
    }

    @After
    fun tearDown() {
        PotiPlayer.clearQueue()
        silent.close()
    }

    /** Мои «Дорога» (s1 Ветер, s2 Море, s3 Горы) и пустой «Вечер», чужие «Джаз» (s4 Блюз, сохранён) и «Гитарный рок» (s5 Гитара). */
    protected fun openPoti(src: (String) -> String = { "http://127.0.0.2:${silent.localPort}/$it.mp3" }) {
        accept()
        signIn("anna", "anna123")
        with(server.music) {
            fun shelf(id: String, title: String, owner: String, vararg titles: String) = StubPoti.Shelf(id, title, owner, false, 1L).also { p ->
                shelves[id] = p
                titles.forEach { t -> val tid = "s${songs.size + 1}"; songs[tid] = StubPoti.Song(tid, t, src(tid), 1L); p.tracks += tid }
            }
            shelf("road", "Дорога", "u2", "Ветер", "Море", "Горы")
            shelf("eve", "Вечер", "u2")
            shelf("jazz", "Джаз", "u1", "Блюз").savedBy += "u2"
            shelf("rock", "Гитарный рок", "u1", "Гитара")
        }
        click(hasContentDescription("Меню"))
        click("FMBpoti")
        waitText("СОХРАНЁННЫЕ")
    }

    /** Opens a home card and waits for the playlist's chips (a tap during the screen's entry may miss). */
    protected fun openList(title: String) {
        click(title)
        runCatching { compose.waitUntil(4_000) { !gone("СЛУШАТЬ") } }.onFailure { click(title); waitText("СЛУШАТЬ") }
    }

    /** Opens the track menu of the open playlist's row [i]. */
    protected fun trackMenu(i: Int) = compose.onAllNodes(hasContentDescription("Действия с треком"))[i].performClick()

    protected fun ids() = state.queue.map { it.id }
}
