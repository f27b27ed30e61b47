/*
 * Wraps CommunitiesScreen as a navigation destination. It passes the shared view model and a
 * callback that turns a community id into a "community/<id>" route.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.CommunitiesScreen

internal class CommunitiesContent(
    private val vm: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Uri.encode escapes the id so characters such as '/' stay inside one route segment.
        val openCommunity: (String) -> Unit = { id -> navController.navigate("community/${Uri.encode(id)}") }
        CommunitiesScreen(vm = vm, onOpenCommunity = openCommunity)
    }
}
