/*
 * Checks the drawer's Minecraft, navigation, tetris and settings-document screens, each reached
 * after consent and anna's sign-in. A test reads what the server returns by waiting for its text,
 * and changes server fields between visits to see the screen follow. The 3000dp height keeps the
 * whole settings page on screen, so its links can be clicked without scrolling. Tetris is driven
 * by moving the compose main clock forward instead of waiting.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.ralrarex.app.data.MinecraftPlayers
import ru.ralrarex.app.data.MinecraftStatus

/** Minecraft, навигация, документы, «Что нового» и тетрис через MainActivity (map/jobs.md §15, 18, 19). */
// Страница настроек целиком на экране: performScrollTo на ней не возвращается.
@Config(qualifiers = "w320dp-h3000dp")
class InfoJobsTest : AppTest() {
    private fun enter() {
        accept()
        signIn("anna", "anna123")
    }

    private fun menu(item: String) {
        click(hasContentDescription("Меню"))
        click(item)
    }

    /**
     * Matches the title only when one of its siblings is the menu button, so the same words in the
     * page body do not count.
     */
    private fun topBar(title: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(title) and hasAnySibling(hasContentDescription("Меню"))).fetchSemanticsNodes().isNotEmpty()
    }

    /** Ссылка раздела «Документы» в настройках. */
    private fun document(link: String) {
        waitText("Уведомления, меню и поведение приложения.")
        // hasClickAction picks the clickable link, not another node carrying the same label.
        click(hasText(link) and hasClickAction())
    }

    @Test
    fun minecraftStatusOnlineThenOffline() {
        enter()
        menu("Minecraft")
        waitText("ОНЛАЙН")
        // These are the fields of the server's default Minecraft status, each waited for in turn.
        listOf("1 / 20", "42 мс", "FMB Craft", "Paper", "1.20.4", "Steve").forEach(::waitText)
        // The new status is only seen after leaving for Лента and opening Minecraft again, which
        // makes the screen load it anew.
        server.minecraft = MinecraftStatus(online = false, players = MinecraftPlayers(0, 20), gameName = "FMB Craft")
        click("Лента")
        menu("Minecraft")
        waitText("ОФФЛАЙН")
        waitText("0 / 20")
        waitText("На сервере никого нет")
    }

    @Test
    fun navigationLinksTopAuthorsAndTags() {
        enter()
        menu("Навигация")
        // admin: пост с одним лайком (2 + 1), anna: пост без реакций (1).
        waitText("u2 · 1")
        // u1 · 3 is admin's line (2 + 1, per the note above); clicking it opens admin's profile.
        click("u1 · 3")
        waitText("ADMIN")
        click(hasContentDescription("Назад"))
        click("Статус сервера")
        waitText("Статус сервера, игроки и версия.")
        menu("Навигация")
        // A tag entry opens the search screen, checked by its top-bar title.
        click("#fmb · 1")
        topBar("ПОИСК")
    }

    @Test
    fun legalTextsAndWhatsNewFromTheSettings() {
        enter()
        click(hasContentDescription("Настройки"))
        document("Пользовательское соглашение")
        waitText("Используя fmb, вы соглашаетесь")
        click(hasContentDescription("Назад"))
        document("Политика конфиденциальности")
        waitText("fmb собирает минимально необходимые данные")
        // The agreement's screen is left behind: only the privacy text is shown now.
        assertTrue(gone("СОГЛАШЕНИЕ"))
        click(hasContentDescription("Назад"))
        document("Что нового")
        topBar("ЧТО НОВОГО")
        listOf("Работа в локальной сети", "Нативное приложение fmb", "android 2.1.0").forEach(::waitText)
    }

    @Test
    fun tetrisPausesContinuesEndsAndRestarts() {
        enter()
        menu("Тетрис")
        waitText("ПАУЗА")
        click("ПАУЗА")
        waitText("ПРОДОЛЖИТЬ")
        // Five minutes pass while paused and the game must not end; the same five minutes after
        // ПРОДОЛЖИТЬ must end it. ignoreFrameDuration advances the clock by the exact amount.
        compose.mainClock.advanceTimeBy(300_000, ignoreFrameDuration = true)
        assertTrue(gone("ИГРА ОКОНЧЕНА"))
        click("ПРОДОЛЖИТЬ")
        waitText("ПАУЗА")
        compose.mainClock.advanceTimeBy(300_000, ignoreFrameDuration = true)
        waitText("ИГРА ОКОНЧЕНА")
        click("НАЧАТЬ ЗАНОВО")
        waitText("ПАУЗА")
        assertTrue(gone("ИГРА ОКОНЧЕНА"))
    }
}
