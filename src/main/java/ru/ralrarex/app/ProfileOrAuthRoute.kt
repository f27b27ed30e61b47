/*
 * Shows the signed-in user's own profile, or asks for authentication when no user is signed in.
 * The user is read from a State during composition, so a sign-in or sign-out recomposes this route
 * and switches branches. Profile callbacks push post, settings, profile and chat routes with their
 * ids URL-encoded.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.screens.ProfileScreen

internal class ProfileOrAuthRoute(
    private val onNeedAuth: () -> Unit,
    private val vm: AppViewModel,
    private val userState: State<User?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val profileUser = userState.value
        // Without a signed-in user, ask for authentication instead of showing the own profile
        if (profileUser == null) {
            // Keyed on Unit, so onNeedAuth runs once while this branch stays in composition, not
            // on every recomposition.
            LaunchedEffect(Unit) { onNeedAuth() }
        } else {
            ProfileScreen(
                vm = vm,
                userId = null,
                onOpenPost = { navController.navigate("post/${Uri.encode(it)}") },
                onOpenSettings = { navController.navigate("settings") },
                onOpenProfile = { navController.navigate("profile/${Uri.encode(it)}") },
                onOpenMessages = { navController.navigate("chat/${Uri.encode(it)}") },
            )
        }
    }
}
