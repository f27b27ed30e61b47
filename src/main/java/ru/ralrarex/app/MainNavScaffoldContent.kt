/*
 * Builds the app's navigation graph for the scaffold body: calling an instance with the scaffold's
 * inner padding hosts a NavHost that maps each string route to a content object or screen. The
 * constructor holds the shared dependencies once, and each destination gets only the ones it uses.
 * A destination's object is built again whenever its lambda composes and is then called with that
 * lambda's receiver and back-stack entry.
 */
package ru.ralrarex.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.screens.TetrisScreen
import ru.ralrarex.app.ui.screens.UpdatesScreen

/**
 * isGuest and onNeedAuth reach only a few routes, and onLogout and bottomRoutes reach only
 * settings, so a new screen needing them must be handed them explicitly here.
 */
internal class MainNavScaffoldContent(
    private val navController: NavHostController,
    private val vm: AppViewModel,
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val user: State<User?>,
    private val onLogout: () -> Unit,
    private val bottomRoutes: MutableState<List<String>>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The padding goes onto the host itself, so every destination lays out inside the area the
        // scaffold leaves free, and "feed" is what first shows.
        NavHost(
            navController = navController,
            startDestination = "feed",
            Modifier.fillMaxSize().padding(padding)
        ) {
            composable("feed") {
                // Passing this and it hands the object the AnimatedContentScope and the
                // NavBackStackEntry, through which route arguments such as {id} are reachable.
                FeedContent(vm, isGuest, onNeedAuth, navController, user)(this, it)
            }
            composable("communities") {
                CommunitiesContent(vm, navController)(this, it)
            }
            composable("messages") {
                MessagesContent(onNeedAuth, vm, user, navController)(this, it)
            }
            composable("market") {
                MarketContent(vm)(this, it)
            }
            composable("profile") {
                // "profile" and "profile/{id}" are separate routes: only the plain one receives
                // onNeedAuth and user, so navigating with an id skips that path.
                ProfileOrAuthRoute(onNeedAuth, vm, user, navController)(this, it)
            }
            composable("profile/{id}") {
                ProfileRoute(vm, navController)(this, it)
            }
            composable("post/{id}") {
                PostDetailRoute(vm, navController)(this, it)
            }
            composable("createPost") {
                CreatePostRoute(vm, navController)(this, it)
            }
            // As with profile, the route with an id is distinct from "createPost" and is handled
            // by its own route object.
            composable("createPost/{id}") {
                CreatePostWithIdRoute(vm, navController)(this, it)
            }
            composable("chat/{peer}") {
                ChatContent(vm, navController)(this, it)
            }
            composable("community/{id}") {
                CommunityContent(vm, navController)(this, it)
            }
            composable("settings") {
                SettingsContent(vm, onLogout, bottomRoutes, navController)(this, it)
            }
            composable("files") {
                FilesContent(vm, navController)(this, it)
            }
            composable("fmbpoti") {
                PotiContent(navController)(this, it)
            }
            composable("search") {
                SearchContent(vm, navController)(this, it)
            }
            composable("support") {
                SupportContent(vm, navController)(this, it)
            }
            composable("minecraft") {
                MinecraftContent(vm, navController)(this, it)
            }
            composable("navigation") {
                NavigationContent(vm, navController)(this, it)
            }
            composable("legal/{type}") {
                LegalContent(navController)(this, it)
            }
            // Settings opens "legal/" with an empty type; LegalContent shows its default document then.
            composable("legal/") {
                LegalContent(navController)(this, it)
            }
            // Unlike the rest, this route comes from a constant, and this screen and tetris get no
            // view model, only a back action that pops the stack.
            composable(Routes.About) {
                UpdatesScreen(onBack = { navController.popBackStack() })
            }
            composable("tetris") {
                TetrisScreen(onBack = { navController.popBackStack() })
            }
        }
    }
}
