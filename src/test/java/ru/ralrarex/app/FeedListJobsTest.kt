/*
 * Drives the feed's lazy list as anna: paging, pull to refresh with the new-posts chip, and
 * sending a post to a chat. seed adds posts older than the server's own. index reads the list's
 * IndexForKey semantics to find where a post id sits, so tests can tell how many posts are loaded
 * without scrolling.
 */
package ru.ralrarex.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.ralrarex.app.data.Post

/** The feed's list (map/jobs.md §2): showing more, new posts, pull to refresh and sharing to a chat. */
class FeedListJobsTest : AppTest() {
    private val list get() = compose.onAllNodes(hasScrollToIndexAction())[0]
    private val t = System.currentTimeMillis()

    /** Older posts than the stand-in's own, "Старый пост 1" the newest of them. */
    private fun seed(n: Int) = (1..n).forEach {
        // Each post is two minutes plus it seconds older than t. s1 is at t-121000 ms and s25 at
        // t-145000 ms, so s1 is the newest.
        server.posts += Post(id = "s$it", authorId = "u1", authorName = "admin", title = "Старый пост $it", content = "Текст $it", timestamp = t - 120_000 - it * 1000L)
    }

    /** Where the feed holds the post: -1 while it is not among the posts shown (header and chips come first). */
    private fun index(id: String) = list.fetchSemanticsNode().config[SemanticsProperties.IndexForKey](id)

    private fun enter() { accept(); signIn("anna", "anna123"); waitText("Добро пожаловать") }

    @Test // 22
    fun twelvePostsThenTenMoreAtTheEnd() {
        seed(25)
        enter()
        // The header and chips take indexes 0 and 1, and the server's two own posts come before
        // s1. That puts s10, the twelfth post, at index 13, while s11 is not loaded yet.
        assertEquals(13 to -1, index("s10") to index("s11"))
        // Reaching the end loads ten more posts: s20 arrives at index 23, and s21 stays unloaded.
        list.performScrollToIndex(13)
        compose.waitUntil(10_000) { index("s20") == 23 }
        assertEquals(-1, index("s21"))
    }

    @Test // 23, 24
    fun pullToRefreshBringsANewPostAndTheChipJumpsToTheTop() {
        seed(8)
        enter()
        // The new post is added at the front, after the feed has loaded, with a timestamp later
        // than every other post.
        server.posts.add(0, Post(id = "n1", authorId = "u1", authorName = "admin", title = "Свежий пост", content = "Новое", timestamp = t + 1000))
        list.performTouchInput { swipeDown() }
        waitText("НОВЫЕ ПОСТЫ: 1")
        waitText("Свежий пост")
        // Scrolling down to index 9 takes the new post off screen, leaving the chip as the way
        // back to the top.
        list.performScrollToIndex(9)
        waitGone("Свежий пост")
        click("НОВЫЕ ПОСТЫ: 1")
        waitText("Свежий пост")
        waitGone("НОВЫЕ ПОСТЫ: 1")
    }

    @Test // 32
    fun sharingAPostSendsItsLinkToTheChosenChat() {
        enter()
        click(hasContentDescription("Отправить в сообщения") and hasAnyAncestor(hasText("Добро пожаловать")))
        waitText("Отправить в сообщения")
        click(hasText("admin") and hasAnyAncestor(isDialog()))
        // The server already holds one message, so a count of 2 shows the share has arrived.
        compose.waitUntil(10_000) { server.messages.size == 2 }
        val sent = server.messages.last()
        assertEquals(listOf("u2", "u1"), listOf(sent.fromUserId, sent.toUserId))
        // The sent text carries the author, title and content, followed by a link that ends with
        // the post id.
        assertEquals("📰 Пост от admin\nДобро пожаловать\nПервый пост #fmb\n\nhttps://feed.example/?post=p1", sent.text)
        waitGone("Поиск чата…")
    }
}
