/*
 * Turns the drawer's coroutine scope and four update-check states into a no-argument click
 * callback. Each call passes all five unchanged to appDrawerCheckUpdate. Because the states are
 * held as MutableState holders rather than values, that call can read and change the current check
 * flag, progress, status text and found version.
 */
package ru.ralrarex.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ru.ralrarex.app.util.AppUpdater

internal class AppDrawerCheckUpdateClick(
    private val drawerScope: CoroutineScope,
    private val drawerCheckingState: MutableState<Boolean>,
    private val drawerProgressState: MutableState<Int>,
    private val drawerUpdateStatusState: MutableState<String>,
    private val drawerUpdateInfoState: MutableState<AppUpdater.VersionInfo?>
) : () -> Unit {
    override fun invoke() {
        appDrawerCheckUpdate(
            drawerScope, drawerCheckingState, drawerProgressState, drawerUpdateStatusState,
            drawerUpdateInfoState
        )
    }
}
