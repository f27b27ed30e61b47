/*
 * Handles a target picked in the drawer. It launches the drawer close, then either runs the auth
 * callback or navigates through mainNavGo.
 */
package ru.ralrarex.app

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainNavTargetHandler(
    private val scope: CoroutineScope,
    private val onNeedAuth: () -> Unit,
    private val drawerState: DrawerState,
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(target: String) {
        scope.launch { mainNavCloseDrawer(drawerState) }
        // The close is only launched, not awaited, so navigation starts while the drawer may still
        // be closing. The "auth" target never reaches mainNavGo.
        if (target == "auth") onNeedAuth()
        else mainNavGo(navController, target)
    }
}
