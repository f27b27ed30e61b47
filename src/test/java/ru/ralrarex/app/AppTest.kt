package ru.ralrarex.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.ralrarex.stub.StubServer

/** Base of the tests that drive the app through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
abstract class AppTest {
    protected lateinit var server: StubServer
    protected val app get() = ApplicationProvider.getApplicationContext<FmbApp>()
    protected val compose = createAndroidComposeRule<MainActivity>()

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

    protected fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the node on screen: the closed drawer keeps its items composed off screen. */
    protected fun click(matcher: SemanticsMatcher) {
        val nodes = compose.onAllNodes(matcher)
        nodes.fetchSemanticsNodes().indices.map { nodes[it] }.first { it.isDisplayed() }.performClick()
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
