/*
 * Click callback that installs one specific update. The VersionInfo is fixed when the callback is
 * built. Each call hands that version to appDrawerInstall, together with the scope, the progress
 * and status states, and a Context.
 */
package ru.ralrarex.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ru.ralrarex.app.util.AppUpdater

internal class AppDrawerInstallClick(
    private val info: AppUpdater.VersionInfo,
    private val drawerScope: CoroutineScope,
    private val drawerProgressState: MutableState<Int>,
    private val drawerUpdateStatusState: MutableState<String>,
    private val drawerContext: Context
) : () -> Unit {
    override fun invoke() {
        appDrawerInstall(drawerScope, drawerProgressState, drawerUpdateStatusState, drawerContext, info)
    }
}
