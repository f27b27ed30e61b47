/*
 * Drives the feed, the post page and the feed settings as a guest, anna or admin. Posts and
 * comments are seeded on the server before the app loads them. Nodes are found by text, by content
 * description or, for unlabelled controls, through the bare matcher. setting finds the switch on a
 * label's row by vertical position. Assertions read the server's posts and communities once the
 * screen shows the change.
 */
package ru.ralrarex.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.PostComment
import ru.ralrarex.app.data.UploadProgress

/** Jobs of the feed, the post page and the post editor (map/jobs.md §2–4), through MainActivity. */
class FeedJobsTest : AppTest() {
    /** A tap target with neither text nor description: a photo, a switch, the post page's heart and repost. */
    private val bare = SemanticsMatcher("bare tap target") {
        // A node is bare when it is clickable but has neither Text nor ContentDescription in its
        // semantics config.
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }
    private val list get() = compose.onAllNodes(hasScrollToIndexAction())[0]
    private val p1 = "Добро пожаловать"
    private val p2 = "Привет"

    /**
     * Adds a post whose author name is looked up in server.users and, for a community post, whose
     * community name comes from server.communities. !! throws if either id is unknown.
     */
    private fun seed(id: String, title: String, by: String = "u1", content: String = "Текст $id", media: List<MediaItem> = emptyList(),
                     at: Long = System.currentTimeMillis(), community: String? = null) =
        server.posts.add(Post(id = id, authorId = by, authorName = server.users[by]!!.username, title = title, content = content,
            media = media, timestamp = at, communityId = community, communityName = community?.let { server.communities[it]!!.name }))

    private fun enter() { accept(); signIn("anna", "anna123") }
    /**
     * A guest continues without an account, and the helper waits for the first seeded post.
     */
    private fun guest() { accept(); click("ПРОДОЛЖИТЬ БЕЗ АККАУНТА"); waitText(p1) }
    /**
     * Narrows a matcher to nodes inside the card that shows the given text.
     */
    private fun on(card: String, m: SemanticsMatcher) = m and hasAnyAncestor(hasText(card))
    private fun back() = click(hasContentDescription("Назад"))
    private fun post(id: String) = server.posts.first { it.id == id }

    /** Opens the post page by its title: the feed's header leaves (a photo may push the comments below the screen). */
    private fun open(title: String) { waitText(title); click(title); waitGone("НАПИСАТЬ ПОСТ") }

    /** Flips the settings switch on the label's row and returns to the feed. */
    private fun setting(label: String) {
        click(hasContentDescription("Настройки"))
        waitText(label)
        compose.onNode(hasText(label)).performScrollTo()
        // After the label is scrolled into view, its centre y picks the bare node whose bounds
        // span it. For example, a label centred at y=300 picks a switch spanning 280..320.
        val y = compose.onNode(hasText(label)).fetchSemanticsNode().boundsInRoot.center.y
        val switches = compose.onAllNodes(bare)
        // indexOfFirst gives -1 when no bare node spans y, and the indexed click then fails.
        switches[switches.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }].performClick()
        back()
    }

    @Test // 21
    fun modeChipsFilterByFollowingAndAskAGuestToSignIn() {
        guest()
        click("ПОДПИСКИ")
        waitText("ВОЙТИ")
        signIn("anna", "anna123")
        waitText(p2)
        click("ПОДПИСКИ") // anna follows admin only
        waitGone(p2)
        waitText(p1)
        click("ВСЕ")
        waitText(p2)
    }

    @Test // 25
    fun autoMediaCompactAndHideSeenTakeEffectInTheFeed() {
        enter()
        setting("Автомедиа")
        // After the Автомедиа switch, a photo shows as a label with a count instead of the image.
        waitText("Фото: 1 — показать")
        setting("Компактная лента")
        waitText("Вложений: 1")
        setting("Скрывать просмотренные")
        // Opening p1 marks it as seen, so on return the feed keeps p2 and hides p1.
        open(p1)
        back()
        waitText(p2)
        waitGone(p1)
    }

    @Test // 27, 28
    fun repostIsStoredAndCounted() {
        enter()
        click(on(p1, hasContentDescription("Репост")))
        until { post("p1").reposts.single().userId == "u2" }
        compose.waitUntil(10_000) { compose.onAllNodes(on(p1, hasContentDescription("Репост") and hasText("1"))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test // 30
    fun aLongPostExpandsAndCollapses() {
        // Sixty repeated words push Конец текста past the collapsed length, so it is absent until
        // the post is expanded.
        seed("l1", "Длинный пост", content = "Начало. " + "слово ".repeat(60) + "Конец текста")
        enter()
        waitText("Читать дальше")
        // substring is needed because the ending sits inside the post's full text node.
        assertTrue(compose.onAllNodesWithText("Конец текста", substring = true).fetchSemanticsNodes().isEmpty())
        click("Читать дальше")
        waitText("Конец текста")
        click("Свернуть")
        waitGone("Свернуть")
    }

    @Test // 31
    fun joiningAPostsCommunityFromTheFeed() {
        val t = System.currentTimeMillis()
        server.communities["c2"] = Community("c2", "Клуб", "", "public", "u1", t, t, listOf(CommunityMember("u1", "admin", t)))
        // k1 belongs to c2, which anna has not joined, so its card offers the join button.
        seed("k1", "Пост клуба", community = "c2")
        enter()
        click("Вступить в Клуб")
        until { server.communities["c2"]!!.members.any { it.userId == "u2" } }
        waitGone("Вступить в Клуб")
    }

    /** Puts a comment by [by] under the stand-in's post [id]. */
    private fun comment(id: String, by: String, text: String) {
        val i = server.posts.indexOfFirst { it.id == id }
        val u = server.users[by]!!
        // Replaces the post with a copy that has one more comment, with id c-<user> and timestamp
        // 1. indexOfFirst gives -1 for an unknown post id, and the index then throws.
        server.posts[i] = server.posts[i].let { it.copy(comments = it.comments + PostComment("c-$by", by, u.username, u.avatar, text, 1L)) }
    }

    private fun deleteIcons() = compose.onAllNodes(hasContentDescription("Удалить")).fetchSemanticsNodes().size

    @Test // 36, 37: a plain user deletes only her own comment
    fun aCommentIsAddedAndDeletedByItsAuthor() {
        comment("p2", "u1", "Ответ админа")
        enter()
        open(p2)
        waitText("Ответ админа")
        // anna sees no delete icon on admin's comment, but one appears on her own comment after
        // she sends it.
        assertEquals(0, deleteIcons())
        fill("Отличный пост")
        click("ОТПРАВИТЬ")
        // The heading count goes from 1 to 2.
        waitText("КОММЕНТАРИИ (2)")
        assertEquals("Отличный пост", post("p2").comments.last().content)
        assertEquals(1, deleteIcons())
        click(hasContentDescription("Удалить"))
        waitText("КОММЕНТАРИИ (1)")
        // Only admin's comment is left on the server.
        until { post("p2").comments.single().authorId == "u1" }
    }

    @Test // 37: an admin deletes anyone's comment
    fun anAdminDeletesAnothersComment() {
        comment("p2", "u2", "Комментарий Анны")
        accept()
        signIn("admin", "admin123")
        open(p2)
        waitText("Комментарий Анны")
        // admin gets a delete icon on anna's comment.
        click(hasContentDescription("Удалить"))
        waitText("КОММЕНТАРИИ (0)")
        until { post("p2").comments.isEmpty() }
    }

    @Test // 38
    fun likeAndRepostOnThePostPage() {
        enter()
        open(p2)
        // On the post page the heart and repost have no label, and the heart comes first in the
        // tree.
        val taps = compose.onAllNodes(bare) // the heart, then repost
        taps[0].performClick()
        until { post("p2").likes == listOf("u2") }
        taps[1].performClick()
        until { post("p2").reposts.single().userId == "u2" }
    }

    @Test // 40
    fun deletingAPostAfterConfirming() {
        enter()
        open(p2)
        // Удалить opens the confirmation, and УДАЛИТЬ confirms it.
        click("Удалить")
        click("УДАЛИТЬ")
        waitText(p1)
        waitGone(p2)
        assertTrue(server.posts.none { it.id == "p2" })
    }

    @Test // 34
    fun headerOpensSearchAndAnAuthorsProfile() {
        enter()
        click(on(p1, hasText("admin")))
        waitText("ПРОФИЛЬ")
        back()
        // Restricting to the scrolling list picks the header's search icon over any other Поиск
        // node.
        click(hasContentDescription("Поиск") and hasAnyAncestor(hasScrollToIndexAction()))
        waitText("ПОИСК")
    }
}
