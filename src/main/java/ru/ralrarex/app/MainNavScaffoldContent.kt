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

private class MainNavScaffoldContent(
    private val navController: NavHostController,
    private val vm: AppViewModel,
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val user: State<User?>,
    private val onLogout: () -> Unit,
    private val bottomRoutes: MutableState<List<String>>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The incoming padding goes on the host itself, so every destination below is inset the
        // same way.
        NavHost(
            navController = navController,
            startDestination = "feed",
            Modifier.fillMaxSize().padding(padding)
        ) {
            composable("feed") {
                mainNavFeedRoute(vm, isGuest, onNeedAuth, navController, user)
            }
            composable("communities") {
                mainNavCommunitiesRoute(vm, navController)
            }
            composable("messages") {
                mainNavMessagesRoute(onNeedAuth, vm, user, navController)
            }
            composable("market") {
                mainNavMarketRoute(vm)
            }
            composable("profile") {
                mainNavProfileRoute(onNeedAuth, vm, user, navController)
            }
            // "profile" and "profile/{id}" are separate destinations, so both must stay registered
            // for either form of navigation to resolve.
            composable("profile/{id}") {
                mainNavProfileByIdRoute(vm, navController)
            }
            composable("post/{id}") {
                mainNavPostRoute(vm, navController)
            }
            composable("createPost") {
                createPostRoute(vm, navController)
            }
            composable("createPost/{id}") {
                createPostByIdRoute(vm, navController)
            }
            composable("chat/{peer}") {
                mainNavChatRoute(vm, navController)
            }
            composable("community/{id}") {
                mainNavCommunityRoute(vm, navController)
            }
            composable("settings") {
                // Settings gets the shared bottomRoutes state, so changes made there reach the
                // caller's bottom route list.
                mainNavSettingsRoute(vm, onLogout, bottomRoutes, navController)
            }
            composable("files") {
                mainNavFilesRoute(vm, navController)
            }
            composable("fmbpoti") {
                mainNavFmbPotiRoute(navController)
            }
            composable("search") {
                mainNavSearchRoute(vm, navController)
            }
            composable("support") {
                mainNavSupportRoute(vm, navController)
            }
            composable("minecraft") {
                mainNavMinecraftRoute(vm, navController)
            }
            composable("navigation") {
                mainNavNavigationRoute(vm, navController)
            }
            composable("legal/{type}") {
                mainNavLegalRoute(navController)
            }
        }
    }
}
