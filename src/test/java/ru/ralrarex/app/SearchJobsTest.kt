/*
 * Runs the global search as the signed-in user: a query with no hits, one that finds a person and
 * a post, a hashtag chip after the field is cleared, and then opening a found post.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import org.junit.Test

/** Поиск через MainActivity (map/jobs.md §11): люди, посты и хештег, пустой результат, открытие найденного. */
class SearchJobsTest : AppTest() {
    @Test
    fun peoplePostsAndAHashtagThenAResultOpens() {
        accept()
        signIn("anna", "anna123")
        // Picks the search icon that sits beside the menu button, not another «Поиск» node.
        click(hasContentDescription("Поиск") and hasAnySibling(hasContentDescription("Меню")))
        waitText("ПОИСК")
        fill("никого")
        waitText("Ничего не нашёл — попробуй другое слово.")
        fill("admin")
        waitText("Люди · 1")
        waitText("Посты · 1")
        waitText("Добро пожаловать")
        fill("")
        click("#fmb  1")
        waitText("Посты · 1")
        click("Добро пожаловать")
        compose.waitUntil(10_000) {
            // A post screen shows «ПОСТ» beside the menu button.
            compose.onAllNodes(hasText("ПОСТ") and hasAnySibling(hasContentDescription("Меню"))).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
