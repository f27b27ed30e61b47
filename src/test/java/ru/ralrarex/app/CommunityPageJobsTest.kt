/*
 * Drives a community page as the member anna: the tabs, joining and leaving, requests for a
 * private community, publishing a post, liking and reposting. The w320dp-h2000dp qualifier gives a
 * tall screen, so more of each list is on screen for the finders. openCommunity signs in and goes
 * through the menu, while open only picks a name from the list already shown.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember

/** Страница сообщества глазами участницы anna: вкладки, членство, пост, лайк и репост. */
@Config(qualifiers = "w320dp-h2000dp")
class CommunityPageJobsTest : AppTest() {
    private fun community(id: String) = server.communities.getValue(id)

    private fun openCommunity(name: String) {
        accept()
        signIn("anna", "anna123")
        click(hasContentDescription("Меню"))
        click("Сообщества")
        open(name)
    }

    private fun open(name: String) {
        waitText("Публичные и приватные клубы по интересам.")
        click(name)
        waitText("ПОСТЫ")
    }

    /**
     * Narrows a matcher to nodes inside the card that holds the given text, so one post's like and
     * repost are told apart from another's.
     */
    private fun on(card: String, m: SemanticsMatcher) = m and hasAnyAncestor(hasText(card))

    @Test
    fun tabsShowPostsMembersAndNoSettingsToAMember() {
        openCommunity("ФМБ")
        waitText("Добро пожаловать")
        waitText("ОПУБЛИКОВАТЬ")
        click("УЧАСТНИКИ")
        waitText("АДМИН")
        waitGone("Добро пожаловать")
        // A plain member gets no Роль buttons on the members tab.
        assertTrue(compose.onAllNodesWithText("Роль").fetchSemanticsNodes().isEmpty())
        click("НАСТРОЙКИ")
        waitText("Настройки доступны только администратору.")
        // For a member, the settings tab shows only a notice and no save button.
        assertTrue(compose.onAllNodesWithText("СОХРАНИТЬ").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun joinAndLeaveAPublicOneRequestAndWithdrawForAPrivateOne() {
        val t = System.currentTimeMillis()
        // Both communities are owned by u1, with u1 as the only admin, so anna starts outside each
        // of them.
        server.communities["c2"] = Community("c2", "Клуб", "", "public", "u1", t, t, listOf(CommunityMember("u1", "admin", t)))
        server.communities["c9"] = Community("c9", "Закрытый", "", "private", "u1", t, t, listOf(CommunityMember("u1", "admin", t)))
        openCommunity("Клуб")
        click("ВСТУПИТЬ")
        waitText("ПОКИНУТЬ")
        assertEquals("member", community("c2").members.single { it.userId == "u2" }.role)
        click("ПОКИНУТЬ")
        waitText("ВСТУПИТЬ")
        // The button flips back first, and only then is the leave checked on the server.
        until { community("c2").members.none { it.userId == "u2" } }
        click(hasContentDescription("Назад"))
        open("Закрытый")
        click("ПОДАТЬ ЗАЯВКУ")
        waitText("Заявка отправлена, ждёт решения администратора")
        // For a private community the request is recorded, but anna is not yet a member.
        assertEquals(listOf("u2"), community("c9").requests)
        assertTrue(community("c9").members.none { it.userId == "u2" })
        click("ОТОЗВАТЬ ЗАЯВКУ")
        waitText("ПОДАТЬ ЗАЯВКУ")
        until { community("c9").requests.isEmpty() }
    }

    @Test
    fun aPostNeedsBothFieldsAndIsPublishedInTheCommunity() {
        openCommunity("ФМБ")
        click("ОПУБЛИКОВАТЬ")
        waitText("Заполни поля")
        // Publishing with empty fields must not create a post, so the server still holds its 2
        // seeded posts.
        assertEquals(2, server.posts.size)
        fill("Сбор", "В субботу в клубе")
        click("ОПУБЛИКОВАТЬ")
        // The title must appear in a node without text input, which means in the list rather than
        // in the form's field.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Сбор") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        val post = server.posts.single { it.title == "Сбор" }
        // The post is stored with its text, the author u2, and the community's id and name.
        assertEquals(listOf("В субботу в клубе", "u2", "c1", "ФМБ"), listOf(post.content, post.authorId, post.communityId, post.communityName))
    }

    @Test
    fun likeAndRepostACommunityPost() {
        openCommunity("ФМБ")
        click(on("Привет", hasContentDescription("Нравится")))
        // Liking must store u2 as the post's only like.
        until { server.posts.single { it.id == "p2" }.likes == listOf("u2") }
        click(on("Привет", hasContentDescription("Репост")))
        until { server.posts.single { it.id == "p2" }.reposts.single().userId == "u2" }
        // The card's repost control must also show the count 1.
        compose.waitUntil(10_000) {
            compose.onAllNodes(on("Привет", hasContentDescription("Репост") and hasText("1"))).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
