/*
 * Suspending pass-through that asks the view model to refresh after a server change.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.AppViewModel

internal suspend fun refreshSettingsAfterServerChange(model: AppViewModel) {
    model.refreshAfterServerChange()
}
