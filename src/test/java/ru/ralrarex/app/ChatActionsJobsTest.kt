package ru.ralrarex.app

import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import ru.ralrarex.app.data.JsonHelpers
import ru.ralrarex.app.data.ReplyTo

/** A message's reply and reactions (map/jobs.md §7) through MainActivity against the stand-in server. */
// After the reply (the chat's field left focused) the next test of the class did not get idle here: it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ChatActionsJobsTest : ChatAppTest() {
    @Test
    fun replyToAMessage() {
        chat("admin", "anna", "anna123")
        longPress("Привет, Анна!")
        click("Ответить")
        waitText("Ответ: admin")
        send("И тебе привет")
        until { last().text == "И тебе привет" }
        assertEquals(ReplyTo("m1", "admin", "Привет, Анна!"), last().replyTo)
        waitGone("Ответ: admin")
    }

    @Test
    fun reactWithTwoEmoji() {
        chat("admin", "anna", "anna123")
        listOf("👍", "🔥").forEach {
            longPress("Привет, Анна!")
            click("Реакция")
            click(it)
            waitText("$it 1")
        }
        waitText("👍 1")
        assertEquals(mapOf("👍" to listOf("u2"), "🔥" to listOf("u2")), JsonHelpers.asReactionMap(server.messages.single().reactions))
    }
}
