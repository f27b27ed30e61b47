/*
 * Checks the dialog list and group creation from the chats screen. The list test seeds a direct
 * message and a group message on the server and expects each row to show its name, last text and a
 * count. Typing a nick then narrows the list to people and opens a new, empty chat.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.ralrarex.app.data.Message
import ru.ralrarex.stub.StubServer

/** The dialog list and a new group (map/jobs.md §6) through MainActivity against the stand-in server. */
class DialogsJobsTest : ChatAppTest() {
    @Test
    fun theListShowsChatsGroupAndFavouritesAndANickOpensANewChat() {
        server.messages += Message(id = "m2", fromUserId = "u1", toUserId = "u2", text = "Как дела?", timestamp = now + 1)
        server.groups["g1"] = StubServer.Group("Клуб", listOf("u1", "u2"))
        server.messages += Message(id = "g", fromUserId = "u1", toUserId = "group:g1", text = "Встреча в пятницу", timestamp = now,
            groupId = "g1", groupName = "Клуб", members = listOf("u1", "u2"))
        chats("anna", "anna123")
        waitText("Избранное")
        // Matching all three texts on one node ties the count 2 to admin's row.
        until { shown(hasText("admin") and hasText("Как дела?") and hasText("2")) }
        until { shown(hasText("Клуб") and hasText("Встреча в пятницу") and hasText("1")) }
        fill("old")
        waitText("НАПИСАТЬ ЧЕЛОВЕКУ")
        // The search narrows the list, so the group Клуб, whose name lacks "old", disappears.
        waitGone("Клуб")
        click("old_timer")
        waitText("Сообщений пока нет")
        waitText("old_timer")
    }

    @Test
    fun createAGroupWithTwoOthers() {
        chats()
        click("+ СОЗДАТЬ ГРУППУ")
        click("Создать")
        // Creating with nothing chosen shows the participant check before anything is sent.
        waitText("Выбери хотя бы одного участника")
        fillDialog(0, "Клуб")
        click(inDialog(hasText("anna")))
        fillDialog(1, "old")
        click(inDialog(hasText("old_timer")))
        waitText("Выбрано: 2")
        click("Создать")
        waitText("admin создаёт группу «Клуб»")
        waitText("участников: 3")
        val group = server.groups.values.single()
        // The creator, u1, is listed first, followed by the picked u2 and u3.
        assertEquals("Клуб" to listOf("u1", "u2", "u3"), group.name to group.members)
    }
}
