package ru.ralrarex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import org.junit.Test
import ru.ralrarex.app.data.Message
import ru.ralrarex.stub.StubServer

/** Group info and a direct chat's peer card (map/jobs.md §7, job 75) through MainActivity. */
class ChatGroupJobsTest : ChatAppTest() {
    @Test
    fun renameTheGroup() {
        // Two members, which is the "участников: 2" the header must show.
        server.groups["g1"] = StubServer.Group("Клуб", listOf("u1", "u2"))
        server.messages += Message(id = "g", fromUserId = "u2", toUserId = "group:g1", text = "Встреча в пятницу", timestamp = now,
            groupId = "g1", groupName = "Клуб", members = listOf("u1", "u2"))
        chat("Клуб")
        waitText("участников: 2")
        desc("О группе")
        until { shown(inDialog(hasSetTextAction() and hasText("Клуб"))) }
        fillDialog(0, "Клуб ФМБ")
        click("ПЕРЕИМЕНОВАТЬ")
        until { server.groups["g1"]!!.name == "Клуб ФМБ" }
        waitText("admin переименовывает группу в «Клуб ФМБ»")
        until { shown(hasText("Клуб ФМБ")) }
        // The match is exact by default, so this waits only for the old title to go, while "Клуб
        // ФМБ" stays.
        waitGone("Клуб")
    }

    @Test
    fun aDirectChatsTitleOpensThePeersCardAndProfile() {
        chat("anna")
        click("anna")
        click("ОТКРЫТЬ ПРОФИЛЬ")
        waitText("ANNA")
        waitText("ПОДПИСАТЬСЯ")
    }
}
