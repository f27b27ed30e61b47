/*
 * Validates the auth form and, if it passes, runs login or signup through the view model in a
 * coroutine. Each validation failure writes a message to the shared error state and stops. The
 * busy flag is set before launching and is passed to handleResult together with the result,
 * because this class never clears it itself.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.AuthResult

internal class AuthScreenSubmitAction(
    private val scope: CoroutineScope,
    private val busyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String>,
    private val usernameDelegate: MutableState<String>,
    private val passwordDelegate: MutableState<String>,
    private val modeDelegate: MutableState<AuthMode>,
    private val password2Delegate: MutableState<String>,
    private val vm: AppViewModel,
    private val onAuthenticated: () -> Unit,
    // Screen-level result handler; receives the callback and states captured here
    private val handleResult: (() -> Unit, MutableState<Boolean>, MutableState<String>, AuthResult) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Ignores taps while a request is in flight, so a double tap cannot start two calls.
        if (busyDelegate.value) return
        errorDelegate.value = ""

        // Only the username is trimmed; for example, "  bob " is sent as "bob", while passwords
        // are checked and sent as typed.
        val login = usernameDelegate.value.trim()
        if (login.isBlank()) {
            errorDelegate.value = "Введи логин"
            return
        }

        // The check uses String.length in UTF-16 units: "12345" (5) fails and "123456" (6) passes.
        if (passwordDelegate.value.length < 6) {
            errorDelegate.value = "Пароль должен быть минимум 6 символов"
            return
        }

        // The confirmation field is compared only in signup mode; in login mode it is ignored.
        if (modeDelegate.value == AuthMode.SIGNUP && passwordDelegate.value != password2Delegate.value) {
            errorDelegate.value = "Пароли не совпадают"
            return
        }

        busyDelegate.value = true
        scope.launch {
            // Mode and password are read again when the coroutine runs, so they reflect the state
            // at that moment rather than at validation time.
            when (modeDelegate.value) {
                AuthMode.LOGIN -> handleResult(
                    onAuthenticated, busyDelegate, errorDelegate,
                    vm.login(login, passwordDelegate.value)
                )
                AuthMode.SIGNUP -> handleResult(
                    onAuthenticated, busyDelegate, errorDelegate,
                    vm.signup(login, passwordDelegate.value)
                )
            }
        }
    }
}
