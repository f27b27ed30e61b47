/*
 * Draws the privacy rows for hiding online status and for showing the favourites chat. Both
 * toggles update their state and vm.settings, but only the online toggle also calls
 * vm.saveHideOnline, in a coroutine on the given scope.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.ui.components.FmbDivider

internal class PrivacySettingsContent(
    private val hideOnline: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val scope: CoroutineScope,
    private val showFavorites: MutableState<Boolean>,
) {
            @Composable
                operator fun invoke() {
                    SettingRow(
                        "Скрывать онлайн-статус",
                        "Другие не увидят, когда вы в сети",
                        hideOnline.value,
                        {
                            hideOnline.value = it
                            vm.settings.hideOnline = it
                            // Launched after the two local writes, so the switch and settings
                            // change at once without waiting for the suspending save; if the scope
                            // is cancelled first, the save does not run.
                            scope.launch { vm.saveHideOnline(it) }
                        },
                    )
                    FmbDivider()
                    SettingRow(
                        "Показывать «Избранное»",
                        "Личный чат для заметок и сохранённых сообщений",
                        showFavorites.value,
                        {
                            showFavorites.value = it
                            vm.settings.showFavorites = it
                        },
                    )
                }
}
