/*
 * Builds the feed screen for its route and creates fresh action objects on each composition. These
 * are navigators to the post, search and profile routes, plus create-post and settings actions
 * that go through requireAuth with the shared user state. The isGuest flag and onNeedAuth pass
 * straight to the screen.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.screens.FeedScreen

internal class FeedContent(
    private val vm: AppViewModel,
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val navController: NavHostController,
    private val user: State<User?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        FeedScreen(
            vm, isGuest,
            FeedPostNavigator(navController),
            CreatePostAuthAction(navController, onNeedAuth, user),
            NavigateToSearch(navController),
            SettingsAuthAction(navController, onNeedAuth, user),
            FeedProfileNavigator(navController),
            onNeedAuth
        )
    }
}
