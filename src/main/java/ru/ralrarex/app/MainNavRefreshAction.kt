/*
 * A callback that launches vm.refresh() in the given scope and returns immediately.
 */
package ru.ralrarex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainNavRefreshAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch { vm.refresh() }
    }
}
