/*
 * Checks the profile rules against a local HTTP server. setUp starts a new server before each
 * test, builds an AppViewModel on the FmbApp application and signs in as anna, who is user u2 in
 * the server's seeded data. Each test either renders ProfileScreen or calls the screen's action
 * helpers directly, then reads the server's own maps (users, emailCodes) to see what was actually
 * written. Requests launched by those helpers run in scope, so settle must come before any
 * assertion that depends on a server answer.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.FmbApp
import ru.ralrarex.app.data.AuthResult
import ru.ralrarex.app.data.User
import ru.ralrarex.app.startStubServer
import ru.ralrarex.stub.StubServer

/** Правила профиля: правится только свой профиль; проверки email-кода до и после сервера. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ProfileRulesTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var server: StubServer
    private lateinit var vm: AppViewModel
    /**
     * A SupervisorJob keeps one failed request from cancelling the others. It is also the handle
     * that settle and tearDown use to find the work launched in scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * A getter, so each use reads the view model's current user afresh; the !! fails the test at
     * once if nobody is signed in.
     */
    private val me get() = vm.currentUser.value!!

    @Before
    fun setUp() {
        server = startStubServer()
        val app = ApplicationProvider.getApplicationContext<FmbApp>()
        vm = AppViewModel(app)
        // The credentials match the password the server seeds for anna, and asserting Success
        // stops a test early if sign-in fails.
        runBlocking { assertTrue(app.repository.login("anna", "anna123") is AuthResult.Success) }
    }

    @After
    fun tearDown() {
        job.cancel()
        server.stop()
    }

    /** Дождаться запросов, запущенных действием в scope. */
    private fun settle() = runBlocking { job.children.toList().forEach { it.join() } }

    @Test
    fun onlyTheOwnProfileOffersEditing() {
        // Starts on user u3's profile; setting it to null later switches to the viewer's own
        // profile, which the checks that follow rely on.
        val shown = mutableStateOf<String?>("u3")
        compose.setContent { ProfileScreen(vm, shown.value, {}, {}, {}) }
        compose.onNodeWithText("Редактировать", ignoreCase = true).assertDoesNotExist()
        compose.onNodeWithText("Подписаться", ignoreCase = true).performClick()
        // The follow lands in anna's own following list; wait up to 5 seconds for it to reach the
        // server.
        compose.waitUntil(5_000) { "u3" in server.users["u2"]!!.following }
        shown.value = null
        compose.onNodeWithText("Отписаться", ignoreCase = true).assertDoesNotExist()
        compose.onNodeWithText("Редактировать", ignoreCase = true).performClick()
        compose.onNodeWithText("Профиль").assertExists()
    }

    @Test
    fun editAndFollowChangeOnlyTheOwnRecord() {
        val name = mutableStateOf(" a ")
        val error = mutableStateOf("")
        val busy = mutableStateOf(false)
        val showEdit = mutableStateOf(true)
        var saved: User? = null
        // The name " a " trims to one character, below the two-character minimum, so save only
        // sets the error and never calls the callback.
        val save = EditProfileSaveAction({ saved = it }, me, name, error, busy, mutableStateOf("  о себе "),
            mutableStateOf("AN"), mutableStateOf("#b77eff"))
        save()
        assertEquals("Ник минимум 2 символа", error.value)
        assertNull(saved)

        name.value = " анна "
        save()
        // " анна " trims to four characters and passes, and the built User keeps the signed-in id
        // u2.
        assertEquals("u2" to "анна", saved!!.id to saved!!.username)
        runBlocking { saveProfileAndCloseEdit(vm, saved!!, showEdit) }
        assertFalse(showEdit.value)
        // The bio arrives trimmed, so save trims it before sending.
        assertEquals(listOf("анна", "о себе", "#b77eff"), server.users["u2"]!!.let { listOf(it.username, it.bio, it.avatarBorderColor) })
        // A taken name is refused and the editor stays open.
        showEdit.value = true
        // "admin" is user u1's name, and the server compares names case-insensitively and answers
        // 409, so the editor must stay open.
        runBlocking { saveProfileAndCloseEdit(vm, me.copy(username = "admin"), showEdit) }
        assertTrue(showEdit.value)

        // Following writes the viewer's own list; the followed user's record is untouched.
        val u3 = server.users["u3"]!!
        val followError = mutableStateOf("")
        // With false the toggle follows, so anna's list goes from [u1] to [u1, u3].
        FollowToggleAction(false, u3, scope, mutableStateOf(me), followError, vm)()
        settle()
        assertEquals(listOf("u1", "u3"), server.users["u2"]!!.following)
        // u3 was read before the toggle; equality shows the followed user's record was not
        // rewritten.
        assertEquals(u3, server.users["u3"])
        FollowToggleAction(true, u3, scope, mutableStateOf(me), followError, vm)()
        settle()
        assertEquals(listOf("u1"), server.users["u2"]!!.following)
        // With no signed-in user the toggle only sets the error, and the list stays [u1].
        FollowToggleAction(false, u3, scope, mutableStateOf<User?>(null), followError, vm)()
        settle()
        assertEquals("Войдите в аккаунт, чтобы подписаться", followError.value)
        assertEquals(listOf("u1"), server.users["u2"]!!.following)
    }

    @Test
    fun emailCodeFlowChecksAddressAndCode() {
        val showEmail = mutableStateOf(false)
        ShowEmailIfUnverified(me.copy(emailVerified = true), showEmail)()
        assertFalse(showEmail.value)
        ShowEmailIfUnverified(me, showEmail)()
        assertTrue(showEmail.value)

        val sent = mutableStateOf(false)
        val email = mutableStateOf("anna.example")
        val error = mutableStateOf("")
        val busy = mutableStateOf(false)
        val code = mutableStateOf(" ")
        var dismissed = false
        // The same handler first sends the address and, once sent is true, checks and submits the
        // code; dismissed records the close callback.
        val click = EmailDialogButtonClick(scope, sent, email, error, busy, vm, me, code) { dismissed = true }
        // "anna.example" has no @, so it is refused and no code is issued.
        click()
        settle()
        assertEquals("Введите корректный email", error.value)
        assertTrue(server.emailCodes.isEmpty())

        email.value = " anna@mail.test "
        click()
        settle()
        assertTrue(sent.value)
        assertEquals("anna@mail.test", server.emailCodes["u2"]!!.first)

        // A blank code is refused synchronously, which is why no settle comes before the check.
        click()
        assertEquals("Введите код", error.value)
        code.value = "wrong"
        click()
        settle()
        assertEquals("Неверный код", error.value)
        assertFalse(dismissed || busy.value || me.emailVerified)

        // The server compares the code exactly, so this passes only if the click trims the padded
        // input.
        code.value = " " + server.emailCodes["u2"]!!.second + " "
        click()
        settle()
        assertTrue(dismissed)
        // me re-reads the view model, so this confirms that the verified user reached the app's
        // state and not only the server.
        assertEquals("anna@mail.test" to true, me.email to me.emailVerified)
    }
}
