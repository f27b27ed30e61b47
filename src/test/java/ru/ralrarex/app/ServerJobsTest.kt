/*
 * Checks the server section of settings: the public, local and auto modes, the reset, and checking
 * and connecting to a local address. The first address has no listener; the second is the stub
 * server. After each step the mode and URLs are read straight from the repository's server
 * manager.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasContentDescription
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import ru.ralrarex.app.data.ServerMode
import ru.ralrarex.app.ui.components.shortServerAddress

/** The settings' server section and its dialog (map/jobs.md §12–13) through MainActivity. */
// Tall enough for the whole settings page: performScrollTo there never returns.
@Config(qualifiers = "w320dp-h3000dp")
class ServerJobsTest : AppTest() {
    /**
     * Read on each use, so it follows the app's current repository.
     */
    private val manager get() = app.repository.server

    @Test
    fun modesResetThenACheckedAddressIsSavedAndConnected() {
        val address = shortServerAddress(server.url)
        // A port is bound and released at once, which leaves an address that refuses connections.
        val closed = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
        accept()
        signIn("anna", "anna123")
        click(hasContentDescription("Настройки"))
        waitText("Уведомления, меню и поведение приложения.")
        click(server.url)
        waitText("Сейчас: $address")
        click("ИНТЕРНЕТ")
        assertEquals(ServerMode.PUBLIC, manager.mode.value)
        click("ЛОКАЛЬНО")
        assertEquals(ServerMode.LOCAL, manager.mode.value)
        // «Сбросить» forgets the local address and falls back to AUTO, which is left at once.
        click("Сбросить")
        waitText("Локальный адрес сброшен.")
        assertEquals("" to ServerMode.AUTO, manager.localUrl.value to manager.mode.value)
        click("ЛОКАЛЬНО")
        assertEquals(ServerMode.LOCAL, manager.mode.value)
        fill(closed)
        click("Проверить адрес")
        waitText("Адрес не ответил как GoFMB.")
        click("Подключиться")
        waitText("Локальный сервер не отвечает. Проверь адрес и Wi-Fi.")
        assertEquals("http://$closed/", manager.localUrl.value)
        fill(address)
        click("Проверить адрес")
        waitText("Сервер: $address")
        click("Подключиться")
        waitText("Подключено: $address")
        // A good check and connect set both the local and the active URL to the stub and keep
        // LOCAL mode.
        assertEquals(listOf(server.url, server.url, ServerMode.LOCAL), listOf(manager.localUrl.value, manager.activeUrl.value, manager.mode.value))
    }
}
