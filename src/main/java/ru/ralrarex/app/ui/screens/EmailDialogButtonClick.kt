/*
 * Handles a two-step email verification button, with the sent flag choosing the step. Before sent,
 * a click mails a code to the entered address, and after it a click submits the typed code. Each
 * step validates locally, sets busy, then launches a coroutine on the given scope that calls the
 * view model and clears busy when it returns. A successful send flips sent, which switches both
 * this handler and the button label to the confirm step. A successful verification dismisses the
 * dialog.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.User

internal class EmailDialogButtonClick(
    private val scope: CoroutineScope,
    private val sent: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val error: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val user: User,
    private val code: MutableState<String>,
    private val onDismiss: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        if (!sent.value) {
            // The check only looks for an @ character, and the address is trimmed only when passed
            // to sendVerification.
            if (!email.value.contains("@")) {
                error.value = "Введите корректный email"
                return
            }
            busy.value = true
            scope.launch {
                val result = vm.sendVerification(user.id, email.value.trim())
                busy.value = false
                result.onSuccess { sent.value = true }
                // A failure shows the exception's message, or a fixed fallback text when the
                // message is null.
                result.onFailure { error.value = it.message ?: "Ошибка" }
            }
        } else {
            if (code.value.isBlank()) {
                error.value = "Введите код"
                return
            }
            busy.value = true
            scope.launch {
                val result = vm.verifyEmail(user.id, code.value.trim())
                busy.value = false
                result.onSuccess { onDismiss() }
                result.onFailure { error.value = it.message ?: "Неверный код" }
            }
        }
    }
}
