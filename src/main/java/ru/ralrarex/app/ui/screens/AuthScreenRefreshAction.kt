/*
 * Starts vm.refresh() in a new coroutine on the given scope, so invoking returns at once without
 * waiting.
 */
package ru.ralrarex.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel

internal class AuthScreenRefreshAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch { vm.refresh() }
    }
}
