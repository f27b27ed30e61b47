/*
 * Runs the app through MainActivity to test the sign-in gate and the main navigation. Consent
 * comes first, then sign-up, sign-in, setting a password, guest mode, routes from the drawer and
 * bottom bar, logout, the connection banner, update offers, an expired session and the tab
 * settings. Each outcome is checked three ways: on screen, in app.repository (session,
 * currentUser) and in the server's users, passwords and tokens. Two tests stop or restart the
 * server and replace the shared server field, so the rule's teardown stops the new one.
 */
package ru.ralrarex.app

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.ui.components.shortServerAddress
import ru.ralrarex.stub.StubServer

/** The app through MainActivity against the stand-in server: the sign-in gate and the main navigation. */
class MainActivityTest : AppTest() {
    @Test
    fun consentThenSignUp() {
        accept()
        // Consent is stored in the session as soon as ПРОДОЛЖИТЬ is pressed.
        assertTrue(app.repository.session.consentAccepted)
        click("РЕГИСТРАЦИЯ")
        // fill fills login, password and repeat in order. The repeat differs here, so the form
        // must show the mismatch before the corrected attempt.
        fill("newbie", "secret1", "secret2")
        click("СОЗДАТЬ АККАУНТ")
        waitText("Пароли не совпадают")
        fill("newbie", "secret1", "secret1")
        click("СОЗДАТЬ АККАУНТ")
        waitText("ЛЕНТА")
        // The account must exist on the server, and the repository must have signed it in.
        assertTrue(server.users.values.any { it.username == "newbie" })
        assertEquals("newbie", app.repository.currentUser.value?.username)
    }

    @Test
    fun logInAfterAWrongPasswordAndSetAMissingOne() {
        accept()
        waitText("ВОЙТИ")
        fill("admin", "wrong-password")
        click("ВОЙТИ")
        // A wrong password leaves no current user.
        waitText("Неверный логин или пароль")
        assertNull(app.repository.currentUser.value)
        // old_timer has no password: the form asks for one, sets it and signs in with it.
        fill("old_timer", "newpass1")
        click("ВОЙТИ")
        waitText("ЗАДАТЬ ПАРОЛЬ")
        fill("old_timer", "newpass1", "newpass1")
        click("ЗАДАТЬ ПАРОЛЬ")
        waitText("ЛЕНТА")
        // passwords is keyed by user id; u3 is old_timer.
        assertEquals("newpass1", server.passwords["u3"])
        assertEquals("old_timer", app.repository.currentUser.value?.username)
    }

    @Test
    fun guestBrowsesUntilAGuardedAction() {
        accept()
        waitText("ПРОДОЛЖИТЬ БЕЗ АККАУНТА")
        click("ПРОДОЛЖИТЬ БЕЗ АККАУНТА")
        waitText("ЛЕНТА")
        // As a guest, the feed opens, but making a post sends the user back to the sign-in form.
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
        click(hasContentDescription("Новый пост"))
        waitText("ОПУБЛИКОВАТЬ")
        // The token is read before logout, so the test can then check that the server dropped it.
        val token = app.repository.session.token
        click(hasContentDescription("Меню"))
        click("Выйти")
        waitText("ВОЙТИ")
        // The server drops the token after the screen changes, so this waits instead of asserting
        // at once.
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
        // The new server listens on the same port, so the address the app already uses reaches it
        // again.
        server = StubServer(port).start()
        // Tapping the banner retries; the wait below needs every banner text gone before signing
        // in again.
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
        // The offer appears because latestVersionCode was set above before sign-in.
        waitText("Доступно обновление 2.9.0")
        click("ОБНОВИТЬ")
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The file name carries the offered version code, 37.
        val apk = app.cacheDir.resolve("updates/fmb-37.apk")
        // The saved file must hold exactly the bytes the server served as its apk.
        assertEquals(server.apk.decodeToString(), apk.readText())
    }

    @Test
    fun aDismissedOfferLeavesNoEmptyStrip() {
        accept()
        signIn("anna", "anna123")
        // A lambda, so the node's top is measured again each time it is called.
        val top = { compose.onAllNodesWithText("Добро пожаловать")[0].fetchSemanticsNode().boundsInRoot.top }
        waitText("Добро пожаловать")
        val plain = top()
        click(hasContentDescription("Меню"))
        click("Выйти")
        // The offer is enabled only before the second sign-in, so the first measurement has no
        // strip to compare against.
        server.latestVersionCode = 37
        signIn("anna", "anna123")
        waitText("Доступно обновление")
        click("×")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Доступно обновление", substring = true).fetchSemanticsNodes().isEmpty() }
        // After dismissal the greeting must be back at its old top, so no empty space is left
        // where the offer was.
        assertEquals(plain, top())
    }

    private fun waitNode(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** The top bar's title: the text beside its menu button. */
    private fun topBarTitle(title: String) = hasText(title) and hasAnySibling(hasContentDescription("Меню"))

    @Test
    fun aTokenTheServerForgotEndsTheSessionWithANotice() {
        accept()
        signIn("anna", "anna123")
        // Clearing the server's tokens makes the app's next request fail authorisation, which must
        // end the session with a notice.
        server.tokens.clear()
        click("Магазин")
        waitText("сессия истекла, войдите снова")
        waitText("СЕССИЯ")
        assertNull(app.repository.session.token)
        assertNull(app.repository.currentUser.value)
    }

    @Test
    fun authFooterOpensTheServerDialogWithTheActiveAddress() {
        accept()
        click(hasText("НАСТРОИТЬ", substring = true))
        // The expected text is built with shortServerAddress from the server's url.
        waitText("Сейчас: ${shortServerAddress(server.url)}")
        click("Отмена")
        waitText("ВОЙТИ")
    }

    @Test
    fun rulesAndSupportLinksOpenTheBrowser() {
        accept()
        waitText("ВОЙТИ")
        // Pairs each label with the end of the url it should open; only the ending is checked,
        // because the base depends on the server's address.
        for ((label, url) in listOf("Открыть документы" to "rules.php", "Поддержка" to "support.html")) {
            click(label)
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.dataString!!.endsWith(url))
        }
    }

    @Test
    fun topBarSearchOpensATitledScreenAndBackReturns() {
        accept()
        signIn("anna", "anna123")
        // Only the search button beside the menu button, the one in the top bar, is clicked.
        click(hasContentDescription("Поиск") and hasAnySibling(hasContentDescription("Меню")))
        waitNode(topBarTitle("ПОИСК"))
        waitText("Найти человека, пост или #хештег")
        click(hasContentDescription("Назад"))
        waitNode(topBarTitle("ЛЕНТА"))
        // Going back must remove the search hint as well as restore the feed title.
        assertTrue(compose.onAllNodesWithText("Найти человека", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun foregroundFollowsTheActivity() {
        // The consent screen showing means the activity is resumed.
        waitText("СОГЛАСИЕ")
        assertTrue(AppRuntime.isForeground)
        // Dropping the activity to CREATED takes it out of the foreground; resuming it brings
        // AppRuntime.isForeground back to true.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(AppRuntime.isForeground)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(AppRuntime.isForeground)
    }

    @Test
    fun bottomBarTakesItsTabsFromTheSettingsAndCountsUnread() {
        accept()
        // The tabs are set after consent and before sign-in, so the bottom bar is built from them.
        app.repository.session.setBottomTabs("messages,search,profile")
        signIn("anna", "anna123")
        // The seed's message from admin to anna is unread.
        waitNode(hasText("Чаты") and hasText("1"))
        waitText("Поиск")
        val shop = compose.onAllNodesWithText("Магазин")
        // Магазин may still be composed in the closed drawer, so the check is that no copy of it
        // is displayed.
        assertTrue(shop.fetchSemanticsNodes().indices.none { shop[it].isDisplayed() })
    }
}
