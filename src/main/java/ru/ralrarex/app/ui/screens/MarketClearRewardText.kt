/*
 * Dismisses the shown reward by resetting the shared reward text state to null when invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MarketClearRewardText(
    private val rewardText: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        rewardText.value = null
    }
}
