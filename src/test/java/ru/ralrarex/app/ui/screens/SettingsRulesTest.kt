/*
 * Exercises settings helpers directly, without composing screens: the ticket dialog's checks,
 * readPickedFile's size limit, people and hashtag search, ServerManager.checkUrl against a live
 * local server, and Tetris row clearing. Only a plain Application is configured, so these helpers
 * get a basic Android context and nothing from the app's own Application class.
 */
package ru.ralrarex.app.ui.screens

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.RandomAccessFile
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.ServerManager
import ru.ralrarex.app.data.ServerMode
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.shortServerAddress
import ru.ralrarex.stub.StubServer

/** Rules of the settings area: support tickets, shared files, search, server address, Tetris. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRulesTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun ticketNeedsTitleOf3AndDescriptionOf10AndKeepsTheChosenCategory() {
        // "  ab " trims to 2 characters, one short of 3, and the 9-digit description is one short
        // of 10.
        val title = mutableStateOf("  ab ")
        val description = mutableStateOf("  123456789 ")
        val category = mutableStateOf("general")
        val error = mutableStateOf("")
        var sent: Triple<String, String, String>? = null
        // The title is checked before the description, so the first submit reports only the title.
        val submit = CreateTicketDialogSubmit({ t, c, d -> sent = Triple(t, c, d) }, title, error, description, category)
        submit()
        assertEquals("Тема минимум 3 символа", error.value)
        title.value = " Вход "
        submit()
        assertEquals("Описание минимум 10 символов", error.value)
        assertNull(sent)
        description.value = " 1234567890 "
        CreateTicketDialogCategorySelect("bug", category)()
        submit()
        // The callback receives the trimmed title, the chosen category, then the trimmed
        // description.
        assertEquals(Triple("Вход", "bug", "1234567890"), sent)
    }

    @Test
    fun sharedFileIsReadUpTo20MiB() {
        val user = User(id = "u2", username = "anna")
        val file = File(app.cacheDir, "picked.bin")
        // setLength makes a zero-filled file of exactly 20 × 1024 × 1024 = 20,971,520 bytes, the
        // largest size still accepted.
        RandomAccessFile(file, "rw").use { it.setLength(20L * 1024 * 1024) }
        val read = readPickedFile(app, Uri.fromFile(file), user).getOrThrow()
        assertEquals(20L * 1024 * 1024, read.size)
        assertEquals("file", read.type)
        assertEquals("u2", read.authorId)
        // Zero bytes encode to runs of A in base64, so the data URL must contain AAAA after its
        // header.
        assertTrue(read.url.startsWith("data:") && ";base64,AAAA" in read.url)
        // One byte over the limit turns the Result into a failure that carries the user-facing
        // message.
        RandomAccessFile(file, "rw").use { it.setLength(20L * 1024 * 1024 + 1) }
        assertEquals("Файл больше 20 МБ", readPickedFile(app, Uri.fromFile(file), user).exceptionOrNull()?.message)
    }

    @Test
    fun searchFindsPeopleByNameOrBioAndCountsHashtags() {
        val users = listOf(
            User(id = "1", username = "anna"),
            User(id = "2", username = "Bob", bio = "брат Ann"),
            User(id = "3", username = "ann"),
            User(id = "4", username = "carl"),
        )
        // Expected order: the exact name ann, then anna, then Bob, whose bio matches
        // case-insensitively; carl never matches.
        assertEquals(listOf("3", "1", "2"), searchPeople(users, "ann").map { it.id })
        assertTrue(searchPeople(users, "").isEmpty())

        val posts = listOf(
            Post(id = "p1", title = "#Kotlin", content = "снова #kotlin и #a"),
            Post(id = "p2", content = "#android_dev, #kotlin"),
        )
        // kotlin counts 3 across title and content regardless of case, and android_dev counts 1
        // without its trailing comma; the one-letter #a is not counted.
        assertEquals(listOf("kotlin" to 3, "android_dev" to 1), searchHashtags(posts, "").map { it.key to it.value })
        // A leading # in the query is ignored; kot matches kotlin but not android_dev.
        assertEquals(listOf("kotlin"), searchHashtags(posts, "#kot").map { it.key })
    }

    @Test
    fun serverAddressCountsOnlyWhenItAnswersAsAServer() = runBlocking {
        val stub = StubServer(port = 0).start()
        try {
            val manager = ServerManager(app, "https://public.test")
            val address = shortServerAddress(stub.url)
            assertEquals(stub.url.removePrefix("http://").trimEnd('/'), address)
            assertEquals(stub.url, manager.checkUrl(address, ServerMode.LOCAL))
            // The public mode probes https, which the plain-http server does not speak.
            assertNull(manager.checkUrl(address, ServerMode.PUBLIC))
            // The port of a socket that was just closed, so nothing should answer there and the
            // check must give null.
            val closed = ServerSocket(0).use { it.localPort }
            assertNull(manager.checkUrl("127.0.0.1:$closed", ServerMode.LOCAL))
        } finally {
            stub.stop()
        }
    }

    @Test
    fun tetrisDropsFullRowsAndScoresByCount() {
        val board = Array(20) { IntArray(10) }
        board[17][0] = 3
        board[18].fill(1)
        board[19].fill(2)
        // Rows 18 and 19 are full and are removed; the lone cell in row 17 drops two rows to the
        // bottom row 19.
        val (next, cleared) = clearFullRows(board, 20, 10)
        assertEquals(2, cleared)
        assertArrayEquals(IntArray(10).also { it[0] = 3 }, next[19])
        assertTrue(next.take(19).all { row -> row.all { it == 0 } })
        // Scores for clearing 1 to 4 lines at once.
        assertEquals(listOf(100, 300, 500, 800), (1..4).map(::lineClearScore))
    }
}
