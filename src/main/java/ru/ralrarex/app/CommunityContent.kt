/*
 * Renders the community page for a back-stack entry. It takes the community id from the route and
 * hands the screen a back action and navigators to the post and profile routes, all sharing one
 * controller.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.CommunityScreen

/** Страница сообщества с id из аргумента маршрута `id`. */
internal class CommunityContent(
    private val vm: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Absent arguments give an empty id, and the value is percent-decoded before use.
        val id = entry.arguments?.getString("id")?.let { Uri.decode(it) } ?: ""
        CommunityScreen(
            vm, id,
            CommunityBackAction(navController),
            CommunityPostNavigator(navController),
            CommunityProfileNavigator(navController)
        )
    }
}
