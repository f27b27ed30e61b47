/*
 * Shows the sign-in and sign-up form, but only after a one-time consent screen whose acceptance is
 * stored in vm.settings. AuthScreen keeps the mode, the form fields, the error text and the busy
 * flag in remembered MutableState holders. The submit button does one of two things. Normally it
 * hands those holders to AuthScreenSubmitAction. If an earlier login returned NeedsPassword, it
 * runs submitClaim instead, and both paths end in handleResult, which clears busy and then either
 * calls onAuthenticated or shows the error. handleAuthResult does the same mapping for forms that
 * pass in raw MutableState objects, and NoticeBox and SiteField are the shared pieces the form is
 * built from.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.AuthResult
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbConnectionBanner
import ru.ralrarex.app.ui.components.FunButton
import ru.ralrarex.app.ui.components.FunVariant
import ru.ralrarex.app.ui.components.ServerSettingsDialog
import ru.ralrarex.app.ui.components.shortServerAddress
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/** Экран входа/регистрации. */
@Composable
fun AuthScreen(
    vm: AppViewModel,
    /** Сообщение над формой (напр. "сессия истекла, войдите снова"); пусто — не показывать. */
    notice: String? = null,
    /** Продолжить без аккаунта. */
    onContinueAsGuest: () -> Unit = {},
    onAuthenticated: () -> Unit = {},
) {
    // Гейт согласия: пока не принято — экран согласия вместо формы входа.
    // Принятие сохраняется в настройках.
    var consentAccepted by remember { mutableStateOf(vm.settings.consentAccepted) }
    // The flag is read from settings once, when it is first remembered. onAccept writes both the
    // setting and this local copy, so the next recomposition shows the form without reading
    // settings again.
    if (!consentAccepted) {
        ConsentScreen(onAccept = {
            vm.settings.consentAccepted = true
            consentAccepted = true
        })
        // The early return skips every remember call below. The form's state is therefore first
        // created on the recomposition after consent, and it starts empty in LOGIN mode.
        return
    }
    // The holders themselves go to AuthScreenSubmitAction; the screen reads them as plain vars.
    val modeState = remember { mutableStateOf(AuthMode.LOGIN) }
    // Each holder is read through a delegated var over the same object. Writes made here and
    // writes made by AuthScreenSubmitAction land in one state, and either one triggers
    // recomposition.
    var mode by modeState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    val usernameState = remember { mutableStateOf("") }
    var username by usernameState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val password2State = remember { mutableStateOf("") }
    var password2 by password2State
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // Аккаунт без пароля: вход вернул NeedsPassword, и форма задаёт ему пароль.
    var claim by remember { mutableStateOf<AuthResult.NeedsPassword?>(null) }
    // Only decides whether ServerSettingsDialog is drawn after the main content. The footer label
    // sets it and the dialog's onDismiss resets it.
    var showServer by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    // Collected so the footer label shows the current server and updates when the dialog changes
    // it.
    val activeServer by vm.server.activeUrl.collectAsState()

    // Разбор результата входа/регистрации: снимает "занято" и выставляет ошибку либо завершает вход.
    fun handleResult(result: AuthResult) {
        // busy is cleared before the branch, so the submit button is enabled again after every
        // outcome, including errors.
        busy = false
        when (result) {
            is AuthResult.Success -> { error = ""; onAuthenticated() }
            is AuthResult.NeedsPassword -> {
                // Keeping the whole result gives submitClaim the userId and username it needs. A
                // non-null claim also adds the repeat-password field and changes the button label
                // to ЗАДАТЬ ПАРОЛЬ.
                claim = result
                error = "У аккаунта ещё нет пароля. Придумайте пароль, повторите его и нажмите «Задать пароль»."
            }
            is AuthResult.Error -> error = result.message
        }
    }

    // Пароль для аккаунта без пароля (без старого пароля), затем обычный вход с ним.
    fun submitClaim(c: AuthResult.NeedsPassword) {
        // The checks run locally, before any network call, and the length check comes first. For
        // example, "abc12" typed in both fields gives the length error. "abcdef" and "abcdeg" give
        // the mismatch error, and a short, mismatched pair shows only the length message.
        error = when {
            password.length < 6 -> "Пароль должен быть минимум 6 символов"
            password != password2 -> "Пароли не совпадают"
            else -> ""
        }
        // The field has two jobs: an empty string means the input passed, and any other value is
        // already the message on screen.
        if (error.isNotEmpty()) return
        busy = true
        scope.launch {
            // claim is cleared on success before the login runs, so the form leaves claim mode
            // whatever login returns. The login uses the stored c.username, not the current login
            // field, together with the new password. handleResult is never reached on failure, so
            // busy is reset here, and a null exception message falls back to fixed text.
            vm.setPassword(c.userId, password)
                .onSuccess { claim = null; handleResult(vm.login(c.username, password)) }
                .onFailure { busy = false; error = it.message ?: "Не удалось задать пароль" }
        }
    }

    FmbBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(22.dp))
            // Retry runs revalidateConnectivity in the screen's own scope, so it is cancelled if
            // the screen leaves composition.
            val connection by vm.connection.collectAsState()
            FmbConnectionBanner(
                state = connection,
                onRetry = {
                    scope.launch { vm.repo.revalidateConnectivity() }
                },
            )
            Spacer(Modifier.height(26.dp))
            Text(
                "fmb",
                color = FmbColors.accent,
                fontSize = 46.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = spaceMonoFamily,
                style = MaterialTheme.typography.displayLarge,
            )
            Text(
                "// социальная сеть",
                color = FmbColors.muted,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.height(30.dp))

            FmbCard {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Сообщение над формой, если передано.
                    if (!notice.isNullOrBlank()) {
                        // Shown only for a non-blank notice; null, an empty string and whitespace
                        // alone all hide the box.
                        NoticeBox(notice)
                    }
                    // Переключатель режима: вкладки ВХОД | РЕГИСТРАЦИЯ, активная подсвечена.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(FmbColors.panel2)
                            .border(1.dp, FmbColors.borderStrong),
                    ) {
                        // The order of AuthMode.values() sets the order of the tabs. A tap also
                        // clears the error and claim, so a claim started from a login attempt does
                        // not carry over into registration.
                        AuthMode.values().forEach { tab ->
                            val active = mode == tab
                            Text(
                                if (tab == AuthMode.LOGIN) "ВХОД" else "РЕГИСТРАЦИЯ",
                                modifier = Modifier
                                    .weight(1f)
                                    .background(if (active) FmbColors.accent else Color.Transparent)
                                    .clickable { mode = tab; error = ""; claim = null }
                                    .padding(vertical = 12.dp),
                                color = if (active) Color(0xFF581C00) else FmbColors.muted,
                                textAlign = TextAlign.Center,
                                fontWeight = FontWeight.Bold,
                                fontFamily = spaceMonoFamily,
                                fontSize = 11.sp,
                                letterSpacing = 1.sp,
                            )
                        }
                    }

                    // Editing the login ends claim mode, because submitClaim would otherwise set a
                    // password for the username that was tried before, not the one now typed.
                    SiteField(username, { username = it; claim = null }, "ЛОГИН")
                    SiteField(password, { password = it }, "ПАРОЛЬ", password = true)
                    // In claim mode the repeat field is bound to password2, which submitClaim
                    // compares against password.
                    if (claim != null) SiteField(password2, { password2 = it }, "ПОВТОР ПАРОЛЯ", password = true)
                    // Registration adds its own repeat field, the consent note and the documents
                    // link.
                    if (mode != AuthMode.LOGIN) {
                        SiteField(password2, { password2 = it }, "ПОВТОР ПАРОЛЯ", password = true)
                        Text(
                            "Регистрация одновременно фиксирует согласие с пользовательским соглашением и политикой, выданную сайтом для аккаунтов.",
                            color = FmbColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            "Открыть документы",
                            modifier = Modifier.clickable {
                                // openUri can throw when no app can open the link. runCatching
                                // drops that exception, so the tap does nothing instead of
                                // crashing the screen.
                                runCatching { uri.openUri("https://fmb.example/rules.php") }
                            },
                            color = FmbColors.accent,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }

                    // The error line exists only while the text is non-empty. Tab switches,
                    // successful results and passed validation all clear it.
                    if (error.isNotEmpty()) {
                        Text(error, color = FmbColors.danger, style = MaterialTheme.typography.bodySmall)
                    }

                    // Setting busy before launching disables the button (enabled = !busy). A
                    // second tap can't start a parallel request while one is in flight.
                    // AuthScreenSubmitAction checks the form and runs vm.login or vm.signup.
                    // Only the login is trimmed. The password goes through exactly as
                    // typed, so leading or trailing spaces stay part of it.
                    // The coroutine lives in the screen's remembered scope. If the
                    // screen leaves composition before the call returns, the scope is
                    // cancelled and this result is never applied.
                    val pending = claim
                    // With a claim pending, the button runs submitClaim on that captured value.
                    // Otherwise a new AuthScreenSubmitAction is built on each recomposition from
                    // the shared holders, and its callback ignores its first three arguments and
                    // passes the AuthResult on to handleResult.
                    FunButton(
                        onClick = if (pending != null) ({ submitClaim(pending) }) else AuthScreenSubmitAction(
                            scope, busyState, errorState, usernameState, passwordState, modeState, password2State,
                            vm, onAuthenticated,
                        ) { _, _, _, result -> handleResult(result) },
                        modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                        enabled = !busy,
                    ) {
                        Text(
                            when {
                                // The label has a fixed priority: busy comes first, then claim
                                // mode, then the selected tab.
                                busy -> "..."
                                claim != null -> "ЗАДАТЬ ПАРОЛЬ"
                                mode == AuthMode.LOGIN -> "ВОЙТИ"
                                else -> "СОЗДАТЬ АККАУНТ"
                            },
                            fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily,
                        )
                    }

                    // Гостевой режим: вход без аккаунта.
                    FunButton(
                        onClick = onContinueAsGuest,
                        modifier = Modifier.fillMaxWidth(),
                        variant = FunVariant.Ghost,
                    ) {
                        // The guest button sets no enabled flag, so it stays tappable while a
                        // login request is still running.
                        Text(
                            "ПРОДОЛЖИТЬ БЕЗ АККАУНТА",
                            fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily,
                            color = FmbColors.dim,
                        )
                    }
                    Text(
                        "В гостевом режиме лента и поиск доступны, реакции, репосты и ответы — после входа.",
                        color = FmbColors.dim,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
            Text(
                "Продолжая, вы принимаете пользовательское соглашение и политику конфиденциальности.",
                color = FmbColors.muted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "Открыть документы",
                modifier = Modifier
                    .padding(top = 8.dp)
                    .clickable {
                        runCatching { uri.openUri("https://fmb.example/rules.php") }
                    },
                color = FmbColors.accent,
                style = MaterialTheme.typography.labelMedium,
            )
            // this is the ColumnScope of the enclosing Column, and it is passed together with the
            // uri handler to build the click action.
            Text(
                "Поддержка",
                modifier = Modifier
                    .padding(top = 8.dp)
                    .clickable(onClick = AuthScreenSupportAction(this, uri)),
                color = FmbColors.accent,
                style = MaterialTheme.typography.labelMedium,
            )
            // uppercase() covers the whole string, including the shortened server address. A tap
            // opens ServerSettingsDialog.
            Text(
                ("сервер: ${shortServerAddress(activeServer)} · настроить").uppercase(),
                modifier = Modifier
                    .padding(top = 14.dp, bottom = 30.dp)
                    .clickable { showServer = true },
                color = FmbColors.dim,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
    // The dialog is placed after FmbBackground, so it is drawn on top of the screen and keeps the
    // screen's state while it is open.
    if (showServer) ServerSettingsDialog(vm = vm, onDismiss = { showServer = false })
}

/** Итог входа для формы на MutableState (AuthFormContent): снимает "занято", ставит ошибку либо завершает вход. */
internal fun handleAuthResult(onAuthenticated: () -> Unit, busy: MutableState<Boolean>, error: MutableState<String>, result: AuthResult) {
    // Like handleResult, this clears busy for every outcome. It has no claim state, so
    // NeedsPassword only shows its message, the same way an error does.
    busy.value = false
    when (result) {
        is AuthResult.Success -> { error.value = ""; onAuthenticated() }
        is AuthResult.NeedsPassword -> error.value = result.message
        is AuthResult.Error -> error.value = result.message
    }
}

/**
 * Гейт согласия: текст согласия, ссылка на документы и кнопка «ПРОДОЛЖИТЬ».
 * Принятие сохраняется локально в настройках.
 */
@Composable
private fun ConsentScreen(onAccept: () -> Unit) {
    // The consent screen has no decline action; the only way forward is onAccept.
    val uri = LocalUriHandler.current
    FmbBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(52.dp))
            Text(
                "fmb",
                color = FmbColors.accent,
                fontWeight = FontWeight.Bold,
                fontFamily = spaceMonoFamily,
                style = MaterialTheme.typography.displayLarge,
            )
            Spacer(Modifier.height(24.dp))
            FmbCard {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        "СОГЛАСИЕ",
                        color = FmbColors.accent,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        "Для работы приложения нужно согласие на обработку персональных данных и принятие пользовательского соглашения.",
                        color = FmbColors.text,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "Открыть документы",
                        modifier = Modifier.clickable {
                            runCatching { uri.openUri("https://fmb.example/rules.php") }
                        },
                        color = FmbColors.accent,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The tap is passed straight to onAccept. AuthScreen's callback stores the
                    // acceptance and switches to the form.
                    FunButton(
                        onClick = onAccept,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            "ПРОДОЛЖИТЬ",
                            fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily,
                        )
                    }
                }
            }
        }
    }
}

/** Сообщение-гейт (сессия истекла и т.п.) — простой boxed текст поверх формы. */
@Composable
internal fun NoticeBox(text: String) {
    // Used only for the optional notice above the form. It fills the card's width and stacks a
    // fixed heading above the text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FmbColors.accentSoft)
            .border(1.dp, FmbColors.borderHover)
            .padding(10.dp),
    ) {
        // The heading does not depend on the text, so every notice is shown under СЕССИЯ.
        Text(
            "СЕССИЯ",
            color = FmbColors.accent,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text,
            modifier = Modifier.padding(top = 3.dp),
            color = FmbColors.text,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Поле формы в стиле fmb: лейбл заглавными, тёмный инпут без скругления. */
@Composable
internal fun SiteField(value: String, onValueChange: (String) -> Unit, label: String, password: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The label is uppercased here, so callers may pass it in any case.
        Text(label.uppercase(), color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
        // The field is fully controlled: it shows only the value the caller writes back in
        // onValueChange. The password flag switches the masking and the keyboard type together.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else KeyboardType.Text),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(0.dp),
            textStyle = MaterialTheme.typography.bodyLarge,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = FmbColors.panel2,
                unfocusedContainerColor = FmbColors.panel2,
                focusedBorderColor = FmbColors.accent,
                unfocusedBorderColor = FmbColors.borderStrong,
                focusedTextColor = FmbColors.text,
                unfocusedTextColor = FmbColors.text,
                cursorColor = FmbColors.accent,
            ),
        )
    }
}
