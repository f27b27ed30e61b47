/*
 * A callback that flips the drawer between open and closed inside a coroutine, since both calls
 * suspend.
 */
package ru.ralrarex.app

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainNavToggleDrawer(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        scope.launch { if (drawerState.isOpen) drawerState.close() else drawerState.open() }
    }
}
