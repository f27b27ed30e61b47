/*
 * Click callback that closes the drawer without blocking the caller, by launching the suspending
 * close in the given scope.
 */
package ru.ralrarex.app

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainNavCloseDrawerClick(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        scope.launch { mainNavCloseDrawer(drawerState) }
    }
}
