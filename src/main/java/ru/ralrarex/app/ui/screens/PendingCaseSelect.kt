/*
 * Marks a case as pending by writing its id and the case item into two shared states in one call.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.CaseItem

internal class PendingCaseSelect(
    private val id: String,
    private val caseItem: CaseItem,
    private val pendingCaseId: MutableState<String>,
    private val pendingCase: MutableState<CaseItem?>,
) : () -> Unit {
    override fun invoke() {
        pendingCaseId.value = id
        pendingCase.value = caseItem
    }
}
