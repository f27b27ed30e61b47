/*
 * Starts opening the selected case: it clears pendingCase at once, then launches openCase in the
 * given scope. pendingCaseId is left as it is, so the coroutine still reads the chosen id after
 * pendingCase is gone.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.CaseItem
import ru.ralrarex.app.data.MarketBootstrap

internal class MarketOpenCaseLauncher(
    private val scope: CoroutineScope,
    private val pendingCase: MutableState<CaseItem?>,
    private val vm: AppViewModel,
    private val pendingCaseId: MutableState<String>,
    private val rewardText: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val data: MutableState<MarketBootstrap?>,
    private val error: MutableState<String>,
    private val message: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Cleared before the launch, so the clearing never waits for the network call.
        pendingCase.value = null
        scope.launch {
            openCase(vm, pendingCaseId, rewardText, loading, data, error, message)
        }
    }
}
