/*
 * Signs in as admin, opens a community from the menu and works its members tab: approving and
 * rejecting join requests, changing a role and removing a member. Each action is checked on
 * server.communities and then on screen, where count is used to wait for rows and headings to
 * disappear.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember

/** Администратор сообщества на вкладке «Участники»: заявки, роли, удаление. */
class CommunityAdminJobsTest : AppTest() {
    private fun community(id: String) = server.communities.getValue(id)
    /**
     * Counts the matching nodes at this moment without waiting. The tests pass it to waitUntil to
     * wait for rows to go.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    private fun openMembers(name: String) {
        accept()
        signIn("admin", "admin123")
        click(hasContentDescription("Меню"))
        click("Сообщества")
        waitText("Публичные и приватные клубы по интересам.")
        click(name)
        waitText("ПОСТЫ")
        click("УЧАСТНИКИ")
    }

    @Test
    fun approveOneRequestAndRejectAnother() {
        val t = System.currentTimeMillis()
        // Private community c9 has admin u1 as its only member, with u2 and then u3 requesting to
        // join, in that order.
        server.communities["c9"] = Community("c9", "Закрытый", "", "private", "u1", t, t, listOf(CommunityMember("u1", "admin", t)), listOf("u2", "u3"))
        openMembers("Закрытый")
        waitText("ЗАПРОСЫ НА ВСТУПЛЕНИЕ")
        waitText("old_timer")
        compose.onAllNodes(hasText("Принять"))[0].performClick() // anna's row comes first
        // Accepting u2 must leave only u3 in requests and add u2 with the member role.
        until { community("c9").requests == listOf("u3") }
        assertEquals("member", community("c9").members.single { it.userId == "u2" }.role)
        // Once u2's row is gone, exactly one Принять is left, so the single Отклонить belongs to
        // u3.
        compose.waitUntil(10_000) { count("Принять") == 1 }
        click("Отклонить")
        until { community("c9").requests.isEmpty() }
        // With no requests left, the whole requests section disappears, heading included.
        compose.waitUntil(10_000) { count("ЗАПРОСЫ НА ВСТУПЛЕНИЕ") == 0 && count("old_timer") == 0 }
        // Rejecting adds no one, so the members stay u1 then u2.
        assertEquals(listOf("u1", "u2"), community("c9").members.map { it.userId })
    }

    @Test
    fun changeAMembersRoleThenRemoveThem() {
        openMembers("ФМБ")
        click("Роль")
        waitText("Роль: anna")
        // Restricting to the dialog picks the role option rather than any other Модератор text.
        click(hasText("Модератор") and hasAnyAncestor(isDialog()))
        waitText("МОДЕРАТОР")
        assertEquals("moderator", community("c1").members.single { it.userId == "u2" }.role)
        click("Удалить")
        waitText("Удалить участника?")
        click("УДАЛИТЬ")
        until { community("c1").members.map { it.userId } == listOf("u1") }
        // Once only u1 is left, no Роль button remains on the tab.
        compose.waitUntil(10_000) { count("Роль") == 0 }
    }
}
