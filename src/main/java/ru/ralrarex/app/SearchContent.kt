/*
 * Renders the search screen, wiring back to a back-stack pop and opened posts and profiles to
 * "post/…" and "profile/…" routes on the shared controller.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.SearchScreen

internal class SearchContent(
    private val vm: AppViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Both ids go through Uri.encode, so a slash inside an id cannot split the route into
        // extra segments.
        SearchScreen(
            vm = vm,
            onBack = { navController.popBackStack() },
            onOpenPost = { id -> navController.navigate("post/" + Uri.encode(id)) },
            onOpenProfile = { uid -> navController.navigate("profile/" + Uri.encode(uid)) }
        )
    }
}
