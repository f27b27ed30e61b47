/*
 * Shows the profile of the user named by the destination's id argument, and wires the screen's
 * callbacks to routes for posts, settings, other profiles and chat.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.ProfileScreen

internal class ProfileRoute(private val vm: AppViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The id is decoded to undo the Uri.encode applied when profile routes are built, and a
        // missing argument leaves uid null.
        val uid = entry.arguments?.getString("id")?.let { Uri.decode(it) }
        ProfileScreen(
            vm = vm,
            userId = uid,
            onOpenPost = { navController.navigate("post/${Uri.encode(it)}") },
            onOpenSettings = { navController.navigate("settings") },
            onOpenProfile = { navController.navigate("profile/${Uri.encode(it)}") },
            onOpenMessages = { navController.navigate("chat/${Uri.encode(it)}") },
        )
    }
}
