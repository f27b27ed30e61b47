/*
 * Drives the support screen through the running activity and checks the server's ticket map after
 * each action. The first test seeds one ticket whose second message has is_admin = 1. It then
 * replies to that ticket, closes it and reopens it, checking both the labels shown and the stored
 * status after each step. The second test starts with no tickets and shows that a title under 3
 * characters and a description under 10 are each refused with their own message. It then creates a
 * ticket and checks its stored fields.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasContentDescription
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.ralrarex.app.data.SupportMessage
import ru.ralrarex.app.data.SupportTicket

/** Поддержка через MainActivity (map/jobs.md §14): список, обращение с ответом, ответ, закрытие и переоткрытие, создание. */
class SupportJobsTest : AppTest() {
    /**
     * Signs in as the account stored as u2, which the created ticket is checked against below. It
     * then waits for the list subtitle, so each test starts on the ticket list.
     */
    private fun openSupport() {
        accept()
        signIn("anna", "anna123")
        click(hasContentDescription("Меню"))
        click("Поддержка")
        waitText("Обращения, ответы команды и закрытые тикеты.")
    }

    @Test
    fun aTicketWithAnAnswerGetsAReplyIsClosedAndReopened() {
        val t = server.now()
        server.tickets["t-a"] = SupportTicket("t-a", "u2", "Не грузится лента", created_at = t, updated_at = t, messages = listOf(
            SupportMessage("sm-a", "t-a", "u2", "Лента пустая", timestamp = t),
            SupportMessage("sm-b", "t-a", "u1", "Обновите приложение", is_admin = 1, timestamp = t),
        ))
        // A lambda rather than a value, so each call reads the map again instead of keeping the
        // seeded copy.
        val ticket = { server.tickets.getValue("t-a") }
        openSupport()
        waitText("Не грузится лента")
        click("Открыть")
        waitText("Обновите приложение")
        fill("Помогло, спасибо")
        click("ОТПРАВИТЬ")
        // The reply is checked on the server, not in the UI: waitUntil polls for up to 10 000 ms
        // until the last stored message is the typed text.
        compose.waitUntil(10_000) { ticket().messages.last().text == "Помогло, спасибо" }
        click("ЗАКРЫТЬ ОБРАЩЕНИЕ")
        waitText("Обращение закрыто")
        waitText("ЗАКРЫТО")
        assertEquals("closed", ticket().status)
        click("ПЕРЕОТКРЫТЬ")
        waitText("Обращение открыто снова")
        waitText("ЗАКРЫТЬ ОБРАЩЕНИЕ")
        assertEquals("open", ticket().status)
        // Back from the conversation returns to the ticket list.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("Обращения, ответы команды и закрытые тикеты.")
        waitText("Открыть")
    }

    @Test
    fun creatingATicketChecksTheTitleAndTheDescription() {
        openSupport()
        waitText("Обращений пока нет")
        click("+ СОЗДАТЬ ОБРАЩЕНИЕ")
        waitText("Новое обращение")
        // Each pair is one refused attempt. "ab" (2 characters) fails the title rule. "Вход" then
        // passes the title rule, but the 7-character "Коротко" fails the description rule.
        for ((title, error) in listOf("ab" to "Тема минимум 3 символа", "Вход" to "Описание минимум 10 символов")) {
            fill(title, "Коротко")
            click("Создать")
            waitText(error)
        }
        fill("Вход", "Не могу войти с телефона")
        click("Создать")
        waitText("Открыть")
        // single() also proves that the two refused attempts stored nothing.
        val created = server.tickets.values.single()
        assertEquals(listOf("Вход", "u2", "Не могу войти с телефона"), listOf(created.title, created.user_id, created.messages.single().text))
    }
}
