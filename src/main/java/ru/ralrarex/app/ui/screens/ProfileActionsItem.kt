/*
 * Builds the action buttons for one profile entry in a lazy list, choosing own-profile controls or
 * controls for another user from isMe. The constructor gathers the shared state holders and
 * callbacks, and each composition passes them to small action objects that serve as click
 * handlers. The follow label is chosen from meState and target at composition time. Any non-blank
 * followError text shows in red under either button set.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * All fields are fixed vals, so a different target or isMe needs a new instance; only the State
 * and MutableState holders can change between compositions.
 */
internal class ProfileActionsItem(
    private val isMe: Boolean,
    private val target: User,
    private val showEdit: MutableState<Boolean>,
    private val onOpenSettings: () -> Unit,
    private val showEmail: MutableState<Boolean>,
    private val meState: State<User?>,
    private val scope: CoroutineScope,
    private val followError: MutableState<String>,
    private val vm: AppViewModel,
    private val onOpenMessages: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (isMe) {
                // This button takes the full width on its own line, above the email and settings
                // pair.
                FmbButton("Редактировать", ShowEditAction(showEdit), Modifier.fillMaxWidth())
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Both the label and the enabled flag come from target.emailVerified, so a
                    // verified email gives a disabled confirmed button. Modifier.weight(1f) splits
                    // the row evenly with the settings button.
                    FmbButton(
                        if (target.emailVerified) "EMAIL ПОДТВЕРЖДЁН" else "ПОДТВЕРДИТЬ EMAIL",
                        ShowEmailIfUnverified(target, showEmail),
                        Modifier.weight(1f),
                        outline = true,
                        enabled = !target.emailVerified
                    )
                    FmbButton("Настройки", onOpenSettings, Modifier.weight(1f), outline = true)
                }
            } else {
                // Whether the current user already follows the shown profile
                val subscribed = meState.value?.following?.contains(target.id) == true
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // subscribed is false while meState is null, so the follow label shows until
                    // the current user loads. The value is captured at composition and passed to
                    // FollowToggleAction.
                    FmbButton(
                        if (subscribed) "Отписаться" else "Подписаться",
                        FollowToggleAction(subscribed, target, scope, meState, followError, vm),
                        Modifier.weight(1f),
                        outline = subscribed
                    )
                    // OpenMessagesAction gets the meState holder itself, not a value read during
                    // composition.
                    FmbButton("Написать", OpenMessagesAction(onOpenMessages, target, meState), Modifier.weight(1f), outline = true)
                }
            }
            // This check sits outside both branches, so errors show on either profile kind. An
            // empty or whitespace-only string hides the line.
            if (followError.value.isNotBlank()) {
                Text(followError.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
