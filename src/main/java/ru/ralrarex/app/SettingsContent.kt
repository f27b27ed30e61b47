/*
 * Builds the settings destination. Each SettingsScreen action becomes a navigation call on the
 * shared controller, logout goes to the supplied callback, and the bottom-tab choice goes to both
 * the shared state and the view model's settings.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.SettingsScreen

/**
 * The caller owns bottomRoutes, so a write from here changes the tab list for everything else that
 * reads that state.
 */
internal class SettingsContent(
    private val vm: AppViewModel,
    private val onLogout: () -> Unit,
    private val bottomRoutes: MutableState<List<String>>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Reading bottomRoutes.value during composition makes this screen recompose when the tabs
        // change. The legal route places the type string directly into the path.
        SettingsScreen(
            vm = vm,
            onBack = { navController.popBackStack() },
            onEditProfile = { navController.navigate(Routes.EditProfile) },
            onLogout = onLogout,
            onOpenFiles = { navController.navigate("files") },
            onOpenSupport = { navController.navigate(Routes.Support) },
            onOpenAbout = { navController.navigate(Routes.About) },
            onOpenMinecraft = { navController.navigate("minecraft") },
            onOpenFmbpoti = { navController.navigate("fmbpoti") },
            onOpenLegal = { type -> navController.navigate("legal/$type") },
            bottomTabs = bottomRoutes.value,
            onBottomTabsChanged = { tabs ->
                // Keep the chosen bottom tabs in state and persist them as a comma-separated list
                bottomRoutes.value = tabs
                vm.settings.setBottomTabs(tabs.joinToString(","))
            }
        )
    }
}
