/*
 * Builds the notification settings block: three toggle rows, then a sound test button and a button
 * that leads to the system notification settings. Each toggle passes its change to a setter object
 * built from the view model and that row's own state, not to an inline lambda. The test button is
 * enabled only while the sound state is true, so turning sound off in the third row greys it out
 * on the next recomposition.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbDivider

/**
 * thisColumn is the ColumnScope of the caller's column and is used only to build the
 * system-settings action; context is shared by both button actions.
 */
private class NotificationSettingsContent(
    private val notifyMessages: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val notifyActivity: MutableState<Boolean>,
    private val notifySound: MutableState<Boolean>,
    private val context: Context,
    private val thisColumn: ColumnScope,
) {
            @Composable
                operator fun invoke() {
                    SettingRow(
                        "Уведомления о сообщениях",
                        "Всплывающие карточки при новых сообщениях",
                        notifyMessages.value,
                        NotifyMessagesSetter(vm, notifyMessages),
                    )
                    FmbDivider()
                    SettingRow(
                        "Уведомления о лайках и комментариях",
                        "Показывать активность под постами",
                        notifyActivity.value,
                        NotifyActivitySetter(vm, notifyActivity),
                    )
                    FmbDivider()
                    SettingRow(
                        "Звук уведомлений",
                        "Короткий сигнал при новом сообщении",
                        notifySound.value,
                        NotifySoundSetter(vm, notifySound),
                    )

                    Spacer(Modifier.height(8.dp))
                    // Reads notifySound.value directly, so this button follows the third row with
                    // no extra wiring, and its click action keeps the context captured at
                    // construction.
                    FmbButton(
                        text = "Проверить звук",
                        onClick = TestSoundAction(context),
                        secondary = true,
                        enabled = notifySound.value,
                    )

                    Spacer(Modifier.height(6.dp))
                    FmbButton(
                        text = "Настройки уведомлений в системе",
                        onClick = OpenSystemNotificationsAction(thisColumn, context),
                        modifier = Modifier.fillMaxWidth(),
                        secondary = true,
                    )
                }
}
