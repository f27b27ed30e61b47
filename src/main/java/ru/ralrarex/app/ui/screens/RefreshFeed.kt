/*
 * Suspends the caller while the view model runs its refresh.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.AppViewModel

suspend fun refreshFeed(vm: AppViewModel) {
    vm.refresh()
}
