/*
 * Clears the case awaiting confirmation by setting the shared pending-case state to null when
 * invoked.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.CaseItem

internal class MarketClearPendingCase(
    private val pendingCase: MutableState<CaseItem?>,
) : Function0<Unit> {
    override fun invoke() {
        pendingCase.value = null
    }
}
