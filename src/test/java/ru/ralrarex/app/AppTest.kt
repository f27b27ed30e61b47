package ru.ralrarex.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.IdlingResource
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.ralrarex.stub.StubServer

/** Base of the tests that drive the app through MainActivity against the stand-in server. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// Wider than 320dp, a dialog with a text field never gets idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h1000dp")
abstract class AppTest {
    protected lateinit var server: StubServer
    protected val app get() = ApplicationProvider.getApplicationContext<FmbApp>()
    /** Screens' coroutines resume on the test's main thread, as on the device, and not on the IO thread that answered. */
    private val dispatcher = StandardTestDispatcher()
    protected val compose = createAndroidComposeRule<MainActivity>(dispatcher).apply {
        registerIdlingResource(object : IdlingResource {
            override val isIdleNow get() = dispatcher.scheduler.run { runCurrent(); true }
        })
    }

    /** The stand-in and the app's server settings come first, then the rule starts MainActivity. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            server = startStubServer()
        }
        override fun after() { server.stop() }
    }).around(compose)

    protected fun accept() {
        waitText("СОГЛАСИЕ")
        click("ПРОДОЛЖИТЬ")
    }

    /** Waits for [check]; a node or an answer not there yet counts as not yet. */
    protected fun until(check: () -> Boolean) = compose.waitUntil(10_000) { runCatching(check).getOrDefault(false) }
    protected fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    protected fun waitGone(text: String) = until { gone(text) }

    protected fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the node on screen: the closed drawer keeps its items composed off screen. */
    protected fun click(matcher: SemanticsMatcher) {
        val nodes = compose.onAllNodes(matcher)
        fun shown() = nodes.fetchSemanticsNodes().indices.map { nodes[it] }.firstOrNull { it.isDisplayed() }
        compose.waitUntil(10_000) { shown() != null }
        shown()!!.performClick()
    }

    protected fun click(text: String) = click(hasText(text))

    /** Types into the form's fields in order: login, password, repeat. */
    protected fun fill(vararg values: String) =
        values.forEachIndexed { i, v -> compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }

    protected fun signIn(name: String, password: String) {
        waitText("ВОЙТИ")
        fill(name, password)
        click("ВОЙТИ")
        waitText("ЛЕНТА")
    }
}
