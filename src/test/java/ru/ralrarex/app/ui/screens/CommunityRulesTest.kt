/*
 * Tests community rules on the view model and the screen's actions against the test server, plus
 * one rendering check with a compose rule. signIn logs the repository out and in again, so a test
 * can switch accounts partway through. community looks a community up by name in the view model's
 * current state, so each call sees the result of the last save. Every mutating action goes through
 * act.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.FmbApp
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.User
import ru.ralrarex.app.startStubServer
import ru.ralrarex.stub.StubServer

@RunWith(RobolectricTestRunner::class)
class CommunityRulesTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: StubServer
    private val app get() = ApplicationProvider.getApplicationContext<FmbApp>()
    /**
     * Lazy, so the view model is built after setUp has started the server and written its address.
     */
    private val vm by lazy { AppViewModel(app) }
    private val error = mutableStateOf<String?>(null)

    @Before fun setUp() { server = startStubServer() }
    @After fun tearDown() { server.stop() }

    private fun signIn(name: String, password: String) = runBlocking { app.repository.logout(); app.repository.login(name, password) }
    /**
     * Looked up again on each call; it throws if the state isn't loaded or has no community with
     * that name.
     */
    private fun community(name: String) = vm.state.value!!.communities.first { it.name == name }
    /**
     * A new holder of the current user on each call, so an action sees whoever is signed in at
     * that moment.
     */
    private fun me() = mutableStateOf(vm.currentUser.value)
    /** Runs one action and waits for the save it launches. */
    private suspend fun act(action: CoroutineScope.() -> Unit) = coroutineScope(action)

    @Test
    fun membersAreOrderedAdminsThenModeratorsThenMembersKeepingJoinOrder() {
        val members = listOf(CommunityMember("a", "member"), CommunityMember("b", "admin"), CommunityMember("c", "moderator"),
            CommunityMember("d", "member"), CommunityMember("e", "admin"))
        // Admins come first, then moderators, then members, and within a role the input order is
        // kept (b before e, a before d).
        assertEquals(listOf("b", "e", "c", "a", "d"), members.sortedWith(CommunityMemberRoleComparator()).map { it.userId })
    }

    @Test
    fun openCommunityIsJoinedAtOnceAndPrivateOneOnlyByRequest() = runBlocking {
        signIn("admin", "admin123")
        vm.createCommunity("Открытый", "", "public").getOrThrow()
        vm.createCommunity("Закрытый", "", "private").getOrThrow()
        signIn("anna", "anna123")
        // The open community adds u2 as a member at once. The closed one only records a request,
        // and the second join must not add it twice.
        act { join(community("Открытый"), me(), this, error, vm) }
        act { join(community("Закрытый"), me(), this, error, vm) }
        act { join(community("Закрытый"), me(), this, error, vm) }
        assertEquals("member", community("Открытый").members.first { it.userId == "u2" }.role)
        assertEquals(listOf("u2"), community("Закрытый").requests)
        assertTrue(community("Закрытый").members.none { it.userId == "u2" })
        // A requester withdraws the request; a member leaves the member list.
        act { leave(null, community("Закрытый"), me(), error, this, vm) }
        act { leave("member", community("Открытый"), me(), error, this, vm) }
        assertTrue(community("Закрытый").requests.isEmpty())
        assertTrue(community("Открытый").members.none { it.userId == "u2" })
        assertNull(error.value)
    }

    @Test
    fun adminDecidesRequestsRolesAndRemovalsButAMemberIsRefused() = runBlocking {
        signIn("admin", "admin123")
        // ФМБ is saved with two requests, so the approve and reject actions below have something
        // to act on.
        act { saveCommunity(this, error, vm, community("ФМБ").copy(requests = listOf("u3", "u4"))) }
        act { ApproveRequestAction(community("ФМБ"), "u3", this, error, vm)() }
        act { RejectRequestAction(community("ФМБ"), "u4", this, error, vm)() }
        assertTrue(community("ФМБ").requests.isEmpty())
        // Approving u3 appends it after the existing u1 and u2; rejecting u4 only drops the
        // request.
        assertEquals(listOf("u1", "u2", "u3"), community("ФМБ").members.map { it.userId })
        val target = mutableStateOf<CommunityMember?>(CommunityMember("u3"))
        act { ChangeRoleAction(community("ФМБ"), target, CommunityMember("u3"), "moderator", this, error, vm)() }
        act { RemoveMemberAction(community("ФМБ"), target, CommunityMember("u2"), this, error, vm)() }
        assertEquals(listOf("u1" to "admin", "u3" to "moderator"), community("ФМБ").members.map { it.userId to it.role })
        // Both actions were given target, and it is expected to be empty after them.
        assertNull(target.value)
        assertNull(error.value)
        // A plain member can't hand out roles: the save is refused and its message shown.
        signIn("anna", "anna123")
        act { join(community("ФМБ"), me(), this, error, vm) }
        // Signed in as u2, a plain member after joining, the same kind of action is refused by the
        // server. Its "Нет прав" message lands in error and the role stays "member".
        act { ChangeRoleAction(community("ФМБ"), target, CommunityMember("u2"), "admin", this, error, vm)() }
        assertEquals("Нет прав", error.value)
        assertEquals("member", community("ФМБ").members.first { it.userId == "u2" }.role)
    }

    @Test
    fun adminActsOnEveryoneButTheOwnerAndOthersSeeJoinRequestOrLeave() {
        val members = listOf(CommunityMember("u1", "admin"), CommunityMember("u2", "admin"), CommunityMember("u3", "member"))
        val club = Community(id = "k", name = "Клуб", privacy = "private", ownerId = "u1", members = members, requests = listOf("u5"))
        val isAdmin = mutableStateOf(true)
        val viewer = mutableStateOf<User?>(User(id = "u4"))
        compose.setContent {
            val scope = rememberCoroutineScope()
            Column {
                // Each member row is drawn through CommunityMemberItem. With an admin viewer, two
                // of the three rows show "Роль": owner u1 gets none.
                LazyColumn { items(members.size) { CommunityMemberItem(members, mutableStateOf<FullState?>(null), {}, isAdmin.value, club, mutableStateOf(null), mutableStateOf(null))(this, it) } }
                // role is the viewer's role in the club, or null for a non-member. It picks the
                // button CommunityCardContent shows: u4 (no role, no request) sees the request
                // button, u5 (in requests) the withdraw button, and u3 (a member) the leave
                // button.
                val role = club.members.firstOrNull { it.userId == viewer.value?.id }?.role
                CommunityCardContent(club, role, role != null, viewer, error, scope, vm)
                LazyColumn { item { CommunitySettingsItem(isAdmin.value, vm, club, {})(this) } }
            }
        }
        compose.onAllNodesWithText("Роль").assertCountEquals(2)
        compose.onNodeWithText("ПОДАТЬ ЗАЯВКУ").assertExists()
        viewer.value = User(id = "u5")
        compose.onNodeWithText("ОТОЗВАТЬ ЗАЯВКУ").assertExists()
        viewer.value = User(id = "u3")
        compose.onNodeWithText("ПОКИНУТЬ").assertExists()
        // Without admin rights no row offers a role change, and the settings item shows its
        // admin-only notice.
        isAdmin.value = false
        compose.onAllNodesWithText("Роль").assertCountEquals(0)
        compose.onNodeWithText("Настройки доступны только администратору.").assertExists()
    }
}
