/*
 * Accepting the market disclaimer hides its dialog through the shared state and stores the seen
 * flag in the view model's settings.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.AppViewModel

private class MarketDisclaimerAccept(
    private val vm: AppViewModel,
    private val showDisclaimer: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDisclaimer.value = false
        vm.settings.marketDisclaimerSeen = true
    }
}
