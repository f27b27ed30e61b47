package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap

/**
 * The market reload for pieces holding their state in MutableState: `data` is only replaced on
 * success, and a success clears the error.
 */
internal suspend fun reloadMarket(
    vm: AppViewModel,
    loading: MutableState<Boolean>,
    data: MutableState<MarketBootstrap?>,
    error: MutableState<String>,
) {
    loading.value = true
    val result = vm.loadMarket()
    loading.value = false
    result.fold(
        onSuccess = { data.value = it; error.value = "" },
        onFailure = { error.value = it.message ?: "Ошибка" }
    )
}

/**
 * Fire-and-forget server action: a success shows `ok` and reloads the market, a failure only sets
 * the message.
 */
internal fun action(
    scope: CoroutineScope,
    vm: AppViewModel,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    data: MutableState<MarketBootstrap?>,
    error: MutableState<String>,
    type: String,
    payload: Map<String, String>,
    ok: String,
) {
    scope.launch {
        vm.marketAction(type, payload).fold(
            onSuccess = { message.value = ok; reloadMarket(vm, loading, data, error) },
            onFailure = { message.value = it.message ?: "Ошибка" }
        )
    }
}
