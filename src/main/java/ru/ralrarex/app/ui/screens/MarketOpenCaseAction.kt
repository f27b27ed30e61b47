/*
 * Sends an open_case action for the id held in pendingCaseId. On success, it stores a reward
 * description built from the response and reloads the market data. On failure, it writes the error
 * message, or a fallback text, into message.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap

internal suspend fun openCase(
    vm: AppViewModel,
    pendingCaseId: MutableState<String>,
    rewardText: MutableState<String?>,
    loading: MutableState<Boolean>,
    data: MutableState<MarketBootstrap?>,
    error: MutableState<String>,
    message: MutableState<String>,
) {
    vm.marketActionRaw("open_case", mapOf("caseId" to pendingCaseId.value))
        .onSuccess { response ->
            rewardText.value = describeReward(response)
            reloadMarket(vm, loading, data, error)
        }
        .onFailure { message.value = it.message ?: "Ошибка" }
}
