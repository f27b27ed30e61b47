package ru.ralrarex.app

import android.content.ClipboardManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.ralrarex.app.data.Message

/** Forwarding and copying messages, and read receipts (map/jobs.md §7), through MainActivity. */
class ChatForwardJobsTest : ChatAppTest() {
    /**
     * Forwarding to "Избранное" stores messages addressed to "fav:u1"; their texts are read back
     * here in stored order.
     */
    private fun favourites() = server.messages.filter { it.toUserId == "fav:u1" }.map { it.text }

    @Test
    fun forwardOneThenTwoSelectedAndCopyTheirText() {
        // Added before the chat opens, with a later timestamp, so it shows after the greeting and
        // is copied second.
        server.messages += Message(id = "m2", fromUserId = "u2", toUserId = "u1", text = "Как дела?", timestamp = now + 1)
        chat("anna")
        longPress("Привет, Анна!")
        click("Переслать")
        waitText("Переслать (1)")
        click(inDialog(hasText("Избранное")))
        until { favourites() == listOf("Привет, Анна!") }
        waitGone("Переслать (1)")
        // Selection starts from the menu; after that a plain tap adds a message, and the counter
        // confirms each step.
        fun selectBoth() {
            longPress("Привет, Анна!")
            click("Выбрать")
            waitText("Выбрано: 1")
            compose.onNode(hasText("Как дела?")).performClick()
            waitText("Выбрано: 2")
        }
        selectBoth()
        desc("Копировать")
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals("Привет, Анна!\nКак дела?", clipboard.primaryClip!!.getItemAt(0).text.toString())
        waitGone("Выбрано: 2")
        selectBoth()
        desc("Переслать")
        waitText("Переслать (2)")
        click(inDialog(hasText("Избранное")))
        // One message from the first forward, followed by the two selected messages in order.
        until { favourites() == listOf("Привет, Анна!", "Привет, Анна!", "Как дела?") }
    }

    @Test
    fun readReceiptsNameTheReader() {
        chat("anna")
        longPress("Привет, Анна!")
        click("Кто прочитал")
        waitText("Ещё не прочитано")
        click("ЗАКРЫТЬ")
        // anna reads the chat with u1 (admin) from her side; the double tick appears once the
        // screen learns of it.
        asUser("anna", "anna123", "read", """{"peerId":"u1"}""")
        waitText("✓✓")
        longPress("Привет, Анна!")
        click("Кто прочитал")
        until { shown(inDialog(hasText("anna"))) }
        waitText("Прочитано:")
    }
}
