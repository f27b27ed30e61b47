package ru.ralrarex.app

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.stub.StubServer

/** The app through MainActivity against the stand-in server: the sign-in gate and the main navigation. */
class MainActivityTest : AppTest() {
    @Test
    fun consentThenSignUp() {
        accept()
        assertTrue(app.repository.session.consentAccepted)
        click("РЕГИСТРАЦИЯ")
        fill("newbie", "secret1", "secret2")
        click("СОЗДАТЬ АККАУНТ")
        waitText("Пароли не совпадают")
        fill("newbie", "secret1", "secret1")
        click("СОЗДАТЬ АККАУНТ")
        waitText("ЛЕНТА")
        assertTrue(server.users.values.any { it.username == "newbie" })
        assertEquals("newbie", app.repository.currentUser.value?.username)
    }

    @Test
    fun logInAfterAWrongPasswordAndSetAMissingOne() {
        accept()
        waitText("ВОЙТИ")
        fill("admin", "wrong-password")
        click("ВОЙТИ")
        waitText("Неверный логин или пароль")
        assertNull(app.repository.currentUser.value)
        // old_timer has no password: the form asks for one, sets it and signs in with it.
        fill("old_timer", "newpass1")
        click("ВОЙТИ")
        waitText("ЗАДАТЬ ПАРОЛЬ")
        fill("old_timer", "newpass1", "newpass1")
        click("ЗАДАТЬ ПАРОЛЬ")
        waitText("ЛЕНТА")
        assertEquals("newpass1", server.passwords["u3"])
        assertEquals("old_timer", app.repository.currentUser.value?.username)
    }

    @Test
    fun guestBrowsesUntilAGuardedAction() {
        accept()
        waitText("ПРОДОЛЖИТЬ БЕЗ АККАУНТА")
        click("ПРОДОЛЖИТЬ БЕЗ АККАУНТА")
        waitText("ЛЕНТА")
        click(hasContentDescription("Новый пост"))
        waitText("ВОЙТИ")
    }

    @Test
    fun drawerAndBottomBarReachTheirRoutesAndLogoutEndsTheSession() {
        accept()
        signIn("anna", "anna123")
        click("Магазин")
        waitText("МАГАЗИН")
        click(hasContentDescription("Меню"))
        click("Сообщества")
        waitText("СООБЩЕСТВА")
        click(hasContentDescription("Меню"))
        click("Что нового")
        waitText("ЧТО НОВОГО")
        val token = app.repository.session.token
        click(hasContentDescription("Меню"))
        click("Выйти")
        waitText("ВОЙТИ")
        compose.waitUntil(10_000) { token !in server.tokens }
        assertNull(app.repository.session.token)
    }

    @Test
    fun bannerShowsALostServerAndRetryReconnects() {
        accept()
        waitText("ВОЙТИ")
        val port = server.url.substringAfterLast(':').trimEnd('/').toInt()
        server.stop()
        fill("anna", "anna123")
        click("ВОЙТИ")
        waitText("Сервер недоступен")
        server = StubServer(port).start()
        click("Сервер недоступен · нажми, чтобы повторить")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Сервер недоступен", substring = true).fetchSemanticsNodes().isEmpty() }
        click("ВОЙТИ")
        waitText("ЛЕНТА")
    }

    @Test
    fun offeredUpdateDownloadsAndReachesTheInstaller() {
        server.latestVersionCode = 37
        server.latestVersionName = "2.9.0"
        accept()
        signIn("anna", "anna123")
        waitText("Доступно обновление 2.9.0")
        click("ОБНОВИТЬ")
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        val apk = app.cacheDir.resolve("updates/fmb-37.apk")
        assertEquals(server.apk.decodeToString(), apk.readText())
    }
}
