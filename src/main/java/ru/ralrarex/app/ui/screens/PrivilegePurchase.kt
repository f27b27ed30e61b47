/*
 * Buys a privilege role with points: it checks the signed-in user and their balance on the device,
 * then launches the buy-privilege market action through the view model and reports the outcome in
 * the shared message state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.User

private class PrivilegePurchase(
    private val price: Int,
    private val roleId: String,
    private val scope: CoroutineScope,
    private val me: State<User?>,
    private val pendingRole: MutableState<String?>,
    private val message: MutableState<String>,
    private val vm: AppViewModel,
    private val title: String,
) : () -> Unit {
    override fun invoke() {
        val user = me.value
        // Cleared before any check, so the pending role is reset on every branch, refusals
        // included.
        pendingRole.value = null
        if (user == null) {
            message.value = "Войди в аккаунт"
        } else if (user.points < price) {
            // With 90 points and a price of 100, this message is shown and no request is sent.
            message.value = "Недостаточно поинтов: нужно $price"
        } else {
            // The server spends the points and sets the 30-day expiry.
            scope.launch {
                // On failure the exception message is shown, or a fixed text when it has none.
                vm.marketAction("buy-privilege", mapOf("role" to roleId))
                    .onSuccess { message.value = "Привилегия $title активна 30 дней" }
                    .onFailure { message.value = it.message ?: "Не удалось купить привилегию" }
            }
        }
    }
}
