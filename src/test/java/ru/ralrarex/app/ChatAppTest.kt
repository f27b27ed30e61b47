package ru.ralrarex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Base of the chat job tests: the dialog list, an open chat and the stand-in's short long polls. */
abstract class ChatAppTest : AppTest() {
    protected val now get() = server.now()
    protected fun last() = server.messages.last()
    protected fun shown(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    protected fun inDialog(matcher: SemanticsMatcher) = matcher and hasAnyAncestor(isDialog())
    protected fun desc(description: String) = click(hasContentDescription(description))
    protected fun fillDialog(i: Int, value: String) = compose.onAllNodes(inDialog(hasSetTextAction()))[i].performTextReplacement(value)

    /** A long poll with no news is refused at once, so none holds up the test's main thread. */
    @Before
    fun shortPolls() {
        server.pollMillis = -1
    }

    /** Presses the message near its top: the reactions at its foot take taps of their own. */
    protected fun longPress(text: String) {
        until { shown(hasText(text)) }
        val nodes = compose.onAllNodes(hasText(text))
        nodes.fetchSemanticsNodes().indices.map { nodes[it] }.first { it.isDisplayed() }.performTouchInput { longClick(topCenter + Offset(0f, 4f)) }
    }

    protected fun chats(name: String = "admin", password: String = "admin123") {
        accept()
        signIn(name, password)
        click("Чаты")
        waitText("Личные сообщения")
    }

    /** Opens the dialog titled [title] from the list and waits until the list has left the screen. */
    protected fun chat(title: String, name: String = "admin", password: String = "admin123") {
        chats(name, password)
        waitText(title)
        click(title)
        waitGone("Личные сообщения")
    }

    protected fun send(text: String) {
        fill(text)
        desc("Отправить")
    }

    /** The system picker's answer: the file the user chose. */
    protected fun pick(uri: Uri) {
        val shadow = shadowOf(compose.activity)
        until { shadow.peekNextStartedActivityForResult() != null }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Another user acting from their own device: a sign-in and one request to the stand-in. */
    protected fun asUser(name: String, password: String, action: String, body: String) {
        fun post(path: String, json: String, token: String = "") = (URL(server.url + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("X-FMB-Token", token)
            outputStream.use { it.write(json.toByteArray()) }
            inputStream.use { it.readBytes().decodeToString() }
        }
        val login = post("api_auth.php?action=login", """{"username":"$name","password":"$password"}""")
        post("api_messages.php?action=$action", body, Regex("\"authToken\":\"([^\"]+)").find(login)!!.groupValues[1])
    }
}
