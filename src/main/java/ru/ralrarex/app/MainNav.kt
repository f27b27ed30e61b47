/*
 * Builds the app shell around the navigation graph for a user or a guest. MainNav derives the
 * current route from the back stack, and from that route whether back and the bottom bar show. The
 * drawer, top bar, bottom bar and content share the same navController and state holders. The
 * update offer state is created here and filled by one check when MainNav enters composition.
 */
package ru.ralrarex.app

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import java.io.File
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.screens.parseBottomTabs
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.util.AppUpdater

/**
 * Main navigation: the drawer around a scaffold with the top bar (MainNavContent), the bottom bar
 * (MainBottomBarContent) and the routes (MainNavScaffoldContent). The update offer is checked once.
 */
@Composable
internal fun MainNav(vm: AppViewModel, user: State<User?>, onNeedAuth: () -> Unit, onLogout: () -> Unit) {
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val connection = vm.connection.collectAsState()
    val state by vm.state.collectAsState()
    val entry by navController.currentBackStackEntryAsState()
    // Before the first back stack entry there is no destination, so feed is assumed for the title
    // and bar rules.
    val route = entry?.destination?.route ?: "feed"
    // Parsed from settings once and remembered; the bottom bar and content receive this same
    // holder.
    val bottomRoutes = remember { mutableStateOf(parseBottomTabs(vm.settings.bottomTabs)) }
    // Remembered in MainNav, so the update offer state outlives route changes inside the drawer
    // and scaffold.
    val updateInfo = remember { mutableStateOf<AppUpdater.VersionInfo?>(null) }
    val updateProgress = remember { mutableStateOf<Int?>(null) }
    val updateError = remember { mutableStateOf("") }
    val updateDismissed = remember { mutableStateOf(false) }
    val updateFile = remember { mutableStateOf<File?>(null) }
    // Runs once per entry into composition.
    LaunchedEffect(Unit) { updateInfo.value = AppUpdater.checkForUpdate() }

    val me = user.value
    // Same rule as the dialog list: someone else's message that I have not read.
    val unread = if (me == null) 0 else state?.directMessages.orEmpty().count { it.fromUserId != me.id && me.id !in it.readBy }
    // Back shows on every route that is not a pinned tab, so an unpinned section also gets it.
    val showBack = route !in bottomRoutes.value
    // The bottom bar is hidden only on the fmbpoti screen and in a chat.
    val showBottom = route != "fmbpoti" && route != "chat/{peer}"

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            AppDrawer(me, route, MainNavTargetHandler(scope, onNeedAuth, drawerState, navController), MainNavLogoutAction(scope, onLogout, drawerState))
        },
    ) {
        Scaffold(
            topBar = {
                MainNavContent(
                    route, showBack, navController, scope, drawerState, connection, vm,
                    updateInfo, updateProgress, updateError, updateDismissed, scope, context, updateFile,
                )()
            },
            bottomBar = { MainBottomBarContent(showBottom, route, unread, bottomRoutes, onNeedAuth, user, navController)() },
            containerColor = FmbColors.bg,
            content = { MainNavScaffoldContent(navController, vm, me == null, onNeedAuth, user, onLogout, bottomRoutes)(it) },
        )
    }
}
