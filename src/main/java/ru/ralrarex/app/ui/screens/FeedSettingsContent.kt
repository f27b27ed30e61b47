/*
 * Draws three on/off rows for the feed, split by dividers, each bound to one MutableState and one
 * vm.settings property. A toggle writes the new value to both, so the row redraws from the state
 * while settings holds the same value.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.ui.components.FmbDivider

/**
 * The rows read only the three states and never read vm.settings back, so the caller should pass
 * states whose values already match the settings.
 */
private class FeedSettingsContent(
    private val vm: AppViewModel,
    private val compactFeed: MutableState<Boolean>,
    private val hideSeenPosts: MutableState<Boolean>,
    private val autoMedia: MutableState<Boolean>,
) {
            @Composable
                operator fun invoke() {
                    SettingRow(
                        "Компактная лента",
                        "Меньше отступов между постами",
                        compactFeed.value,
                        {
                            // The state is written first because it is what moves the switch;
                            // writing settings alone would leave the row showing the old value.
                            compactFeed.value = it
                            vm.settings.compactFeed = it
                        },
                    )
                    FmbDivider()
                    SettingRow(
                        "Скрывать просмотренные посты",
                        "Не показывать посты, открытые ранее",
                        hideSeenPosts.value,
                        {
                            hideSeenPosts.value = it
                            vm.settings.hideSeenPosts = it
                        },
                    )
                    FmbDivider()
                    SettingRow(
                        "Автозагрузка медиа",
                        "Подгружать изображения и видео при прокрутке",
                        autoMedia.value,
                        {
                            autoMedia.value = it
                            vm.settings.autoMedia = it
                        },
                    )
                }
}
