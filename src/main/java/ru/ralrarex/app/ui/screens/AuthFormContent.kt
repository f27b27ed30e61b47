/*
 * Draws a login or signup form whose values all live in MutableState holders owned by the caller,
 * so this composable only reads them and writes them back from input callbacks. The mode state
 * picks the headings, whether the confirm-password field appears, and the button label. Editing
 * any field stores the new text and blanks the error. The submit button passes the same states,
 * the coroutine scope, the view model and a reference to handleAuthResult to
 * AuthScreenSubmitAction. Two exits skip the form: a tap to continue as a guest, and a note that
 * opens a link.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbChip
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
private fun AuthFormContent(
    notice: String?,
    onContinueAsGuest: () -> Unit,
    mode: MutableState<AuthMode>,
    error: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    password2: MutableState<String>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    vm: AppViewModel,
    onAuthenticated: () -> Unit,
    uri: UriHandler,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Each chip is selected when mode matches its value, and both action objects receive
            // mode and error so that switching tabs can change either one.
            FmbChip("Вход", mode.value == AuthMode.LOGIN, onClick = AuthScreenSelectLoginAction(mode, error))
            FmbChip("Создать аккаунт", mode.value == AuthMode.SIGNUP, onClick = AuthScreenSelectSignupAction(mode, error))
        }
        Text(if (mode.value == AuthMode.LOGIN) "Вход в аккаунт" else "Регистрация", style = MaterialTheme.typography.headlineMedium, color = FmbColors.text)
        Text(
            if (mode.value == AuthMode.LOGIN) "Введи логин и пароль, чтобы вернуться к своим чатам и ленте." else "Создай аккаунт: посты, чаты, сообщества, файлы и магазин скинов.",
            color = FmbColors.muted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A null notice, an empty notice and a whitespace-only notice all hide the box.
        if (!notice.isNullOrBlank()) NoticeBox(notice)
        SiteField(username.value, { username.value = it; error.value = "" }, "Логин")
        SiteField(password.value, { password.value = it; error.value = "" }, "Пароль", password = true)
        // In LOGIN mode this field is not drawn, but password2 keeps whatever was last typed into
        // it.
        if (mode.value == AuthMode.SIGNUP) SiteField(password2.value, { password2.value = it; error.value = "" }, "Повтори пароль", password = true)
        // Every field callback sets error to "", so this message disappears as soon as the user
        // types.
        if (error.value.isNotBlank()) Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
        // While busy is true, the label shows the progress text and the button is disabled, so
        // extra taps cannot start another submission.
        FmbButton(
            text = when (mode.value) {
                AuthMode.LOGIN -> if (busy.value) "Вход…" else "Войти"
                AuthMode.SIGNUP -> if (busy.value) "Создание…" else "Создать аккаунт"
            },
            enabled = !busy.value,
            onClick = AuthScreenSubmitAction(scope, busy, error, username, password, mode, password2, vm, onAuthenticated, ::handleAuthResult),
            modifier = Modifier.fillMaxWidth(),
        )
        // The clickable modifier comes before padding, so the 11dp vertical padding also counts as
        // part of the tap area.
        Box(
            modifier = Modifier.fillMaxWidth().border(0.5.dp, FmbColors.borderStrong).clickable(onClick = onContinueAsGuest).padding(vertical = 11.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("СМОТРЕТЬ ЛЕНТУ БЕЗ ВХОДА", color = FmbColors.muted, style = MaterialTheme.typography.labelMedium)
        }
        Text(
            "Забыли пароль? Напишите администратору — поможем восстановить доступ.",
            modifier = Modifier.clickable { uri.openUri("https://app.example/privacy#contacts") }.padding(top = 2.dp),
            color = FmbColors.dim,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
