/*
 * Suspends while the drawer closes, so it can only be called from a coroutine.
 */
package ru.ralrarex.app

import androidx.compose.material3.DrawerState

internal suspend fun mainNavCloseDrawer(drawerState: DrawerState) {
    drawerState.close()
}
