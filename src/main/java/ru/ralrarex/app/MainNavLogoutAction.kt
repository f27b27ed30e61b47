/*
 * A callback that launches the drawer close in the scope, then calls onLogout.
 */
package ru.ralrarex.app

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainNavLogoutAction(
    private val scope: CoroutineScope,
    private val onLogout: () -> Unit,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.close() }
        // Runs at once, without waiting for the drawer to finish closing.
        onLogout()
    }
}
