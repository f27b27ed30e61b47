/*
 * Drives the communities section from the menu: searching the list, creating a community and, as
 * admin, editing and deleting the seeded community c1. The fmb getter reads c1 anew on each
 * access, so waits and assertions see what the app has changed on the server. Results are checked
 * on server.communities and server.posts after the dialogs close.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.User

/** Сообщества через MainActivity: список, страница с вкладками, членство, управление, посты. */
class CommunityJobsTest : AppTest() {
    private val fmb get() = server.communities["c1"]!!

    private fun openCommunities(name: String, password: String) {
        accept()
        signIn(name, password)
        click(hasContentDescription("Меню"))
        click("Сообщества")
        waitText("Публичные и приватные клубы по интересам.")
    }

    private fun open(community: String) {
        waitText(community)
        click(community)
        waitText("ПОСТЫ")
    }

    private fun addClosed() {
        // Private community c9 is owned by u1, who is its only member, as admin.
        server.communities["c9"] = Community("c9", "Закрытый", "Только свои", "private", "u1", 1, 1, listOf(CommunityMember("u1", "admin")))
    }

    @Test
    fun listSearchMyCommunitiesAndCreate() {
        addClosed()
        openCommunities("anna", "anna123")
        waitText("МОИ СООБЩЕСТВА")
        waitText("ВСЕ СООБЩЕСТВА")
        // The first text field on the page is the search box. The lower-case query "закр" must
        // still find Закрытый and hide ФМБ.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("закр")
        waitGone("ФМБ")
        waitText("Закрытый")
        click("+ СОЗДАТЬ")
        waitText("Новое сообщество")
        // Only the fields inside the dialog: the name comes first, then the description.
        val fields = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        fields[0].performTextReplacement("Клуб")
        fields[1].performTextReplacement("Для своих")
        click(hasText("ПРИВАТНОЕ") and hasAnyAncestor(isDialog()))
        click("СОЗДАТЬ")
        waitGone("Новое сообщество")
        val club = server.communities.values.single { it.name == "Клуб" }
        // The creator, u2, becomes the owner.
        assertEquals(listOf("Для своих", "private", "u2"), listOf(club.description, club.privacy, club.ownerId))
        // The creator is also the single admin member. joinedAt is copied from the stored member
        // because the test cannot know it in advance.
        assertEquals(listOf(CommunityMember("u2", "admin", club.members[0].joinedAt)), club.members)
    }

    // Оба поста — в одном экране: LazyColumn не составляет то, что ниже него.
    @Test
    fun adminEditsNameDescriptionAndPrivacyThenDeletes() {
        openCommunities("admin", "admin123")
        open("ФМБ")
        click("НАСТРОЙКИ")
        waitText("СОХРАНИТЬ")
        // On the settings tab, the first field is the name and the second is the description.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("ФМБ клуб")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("Новое описание")
        click("ПРИВАТНОЕ")
        click("СОХРАНИТЬ")
        // The name is awaited on the server. The description and privacy are then read from the
        // same saved state.
        compose.waitUntil(10_000) { fmb.name == "ФМБ клуб" }
        assertEquals("Новое описание" to "private", fmb.description to fmb.privacy)
        waitText("Новое описание")
        click("УДАЛИТЬ СООБЩЕСТВО")
        waitText("Удалить сообщество?")
        click("УДАЛИТЬ")
        waitText("Публичные и приватные клубы по интересам.")
        assertNull(server.communities["c1"])
        // Deleting the community also removes its posts from the server.
        assertTrue(server.posts.none { it.communityId == "c1" })
    }

}
