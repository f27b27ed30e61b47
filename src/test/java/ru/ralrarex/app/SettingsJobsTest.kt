/*
 * Tests the settings page: the notification and online-status switches, the choice of bottom tabs,
 * the change-password form and the section links. Switches carry no text, so flip finds each one
 * by lining up its bounds with its label's row. Values are then read from the session or from the
 * stub server. Every test starts with openSettings, which signs in and waits for the settings
 * subtitle.
 */
package ru.ralrarex.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Settings (map/jobs.md §12) through MainActivity: switches, privacy, bottom tabs, password and section links. */
// Tall enough for the whole settings page without scrolling.
@Config(qualifiers = "w320dp-h3000dp")
class SettingsJobsTest : AppTest() {
    /**
     * The session holding the stored preferences, read again on each use.
     */
    private val session get() = app.repository.session
    /** A switch: a tap target with neither text nor description. */
    private val switch = SemanticsMatcher("switch") {
        // Leaves out buttons and icons, which carry text or a description.
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    private fun openSettings() {
        accept()
        signIn("anna", "anna123")
        click(hasContentDescription("Настройки"))
        waitText("Уведомления, меню и поведение приложения.")
    }

    /** Flips the switch on the row of [label]: the one at the height of the label on screen. */
    private fun flip(label: String) {
        // right > 0 drops copies of the label laid out off screen to the left.
        val labels = compose.onAllNodesWithText(label).fetchSemanticsNodes().map { it.boundsInRoot }.filter { it.right > 0 }
        val switches = compose.onAllNodes(switch)
        // Clicks the first switch whose vertical span overlaps any copy of the label. If none
        // overlaps, indexOfFirst gives -1 and the lookup fails.
        switches[switches.fetchSemanticsNodes().indexOfFirst { s -> labels.any { it.top < s.boundsInRoot.bottom && it.bottom > s.boundsInRoot.top } }].performClick()
        // Waits so the stored value is written before the caller asserts.
        compose.waitForIdle()
    }

    @Test
    fun notificationSwitchesAreStoredAndHidingOnlineReachesTheServer() {
        openSettings()
        flip("Уведомления о сообщениях")
        flip("Звук")
        flip("Активность")
        // All three flips end at false, so the three notification switches started on.
        assertEquals(listOf(false, false, false), session.run { listOf(notifyMessages, notifySound, notifyActivity) })
        flip("Скрывать онлайн-статус")
        // Hiding the online status reaches the stub and is also kept in the session.
        compose.waitUntil(10_000) { server.users.getValue("u2").hideOnline }
        assertTrue(session.hideOnline)
    }

    @Test
    fun bottomTabsAreAddedAndRemovedWithinTwoToFive() {
        openSettings()
        flip("Файлы")
        // Files is added as the fifth tab.
        assertEquals("feed,messages,market,profile,files", session.bottomTabs)
        flip("Minecraft")
        // A sixth tab is refused with the 2–5 warning.
        waitText("Закрепить можно от 2 до 5 пунктов")
        listOf("Лента", "Чаты", "Магазин").forEach(::flip)
        // Turning off three tabs leaves profile and files, two in all, so no warning shows.
        assertTrue(compose.onAllNodesWithText("Закрепить можно", substring = true).fetchSemanticsNodes().isEmpty())
        flip("Профиль")
        waitText("Закрепить можно от 2 до 5 пунктов")
        // Turning off Profile would leave one tab, so it is refused and the list stays as it was.
        assertEquals("profile,files", session.bottomTabs)
    }

    @Test
    fun changingThePasswordChecksTheFormAndTheCurrentPassword() {
        openSettings()
        click("Смена пароля")
        waitText("Если пароль уже установлен, введите текущий.")
        // Each invalid form must show its own message, and none of them may change the stored
        // password.
        for ((fields, error) in listOf(
            listOf("", "", "") to "Укажите текущий или новый пароль",
            listOf("anna123", "newpass1", "newpass2") to "Пароли не совпадают",
            listOf("anna123", "abc", "abc") to "Минимум 4 символа",
            listOf("wrong-1", "newpass1", "newpass1") to "Неверный текущий пароль",
        )) {
            fill(*fields.toTypedArray())
            click("Сменить")
            waitText(error)
        }
        // The stub still holds the old password after all four failures.
        assertEquals("anna123", server.passwords["u2"])
        fill("anna123", "newpass1", "newpass1")
        click("Сменить")
        waitText("Пароль изменён")
        assertEquals("newpass1", server.passwords["u2"])
        click("Готово")
    }

    @Test
    fun sectionLinksOpenTheirScreens() {
        openSettings()
        for ((link, title) in listOf("Файлы" to "ФАЙЛЫ", "Поддержка" to "ПОДДЕРЖКА", "Minecraft" to "MINECRAFT", "FMBPOTI" to "FMBPOTI")) {
            // hasClickAction keeps the link apart from other nodes with the same text, such as the
            // «Файлы» switch label.
            click(hasText(link) and hasClickAction())
            compose.waitUntil(10_000) {
                // A title beside the back button shows that the section's screen has opened.
                compose.onAllNodes(hasText(title) and hasAnySibling(hasContentDescription("Назад"))).fetchSemanticsNodes().isNotEmpty()
            }
            click(hasContentDescription("Назад"))
            waitText("Уведомления, меню и поведение приложения.")
        }
    }
}
