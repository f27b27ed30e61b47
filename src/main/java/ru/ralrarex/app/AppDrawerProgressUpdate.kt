/*
 * Progress callback that takes an Int and passes it, with the drawer's progress state, to
 * appDrawerSetProgress.
 */
package ru.ralrarex.app

import androidx.compose.runtime.MutableState

internal class AppDrawerProgressUpdate(private val drawerProgressState: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        appDrawerSetProgress(drawerProgressState, progress)
    }
}
