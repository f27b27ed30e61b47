package ru.ralrarex.app

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.ralrarex.stub.StubServer

/** The app through MainActivity against the stand-in server: the sign-in gate and the main navigation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class MainActivityTest {
    private lateinit var server: StubServer
    private val app get() = ApplicationProvider.getApplicationContext<FmbApp>()
    private val compose = createAndroidComposeRule<MainActivity>()

    /** The stand-in and the app's server settings come first, then the rule starts MainActivity. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            server = startStubServer()
        }
        override fun after() { server.stop() }
    }).around(compose)

    private fun accept() {
        waitText("СОГЛАСИЕ")
        click("ПРОДОЛЖИТЬ")
    }

    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the node on screen: the closed drawer keeps its items composed off screen. */
    private fun click(matcher: SemanticsMatcher) {
        val nodes = compose.onAllNodes(matcher)
        nodes.fetchSemanticsNodes().indices.map { nodes[it] }.first { it.isDisplayed() }.performClick()
    }

    private fun click(text: String) = click(hasText(text))

    /** Types into the form's fields in order: login, password, repeat. */
    private fun fill(vararg values: String) =
        values.forEachIndexed { i, v -> compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }

    private fun signIn(name: String, password: String) {
        waitText("ВОЙТИ")
        fill(name, password)
        click("ВОЙТИ")
        waitText("ЛЕНТА")
    }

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
