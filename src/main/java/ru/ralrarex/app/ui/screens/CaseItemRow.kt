/*
 * Renders one lazy-list row from a map entry of string id to CaseItem, giving CaseRow an onOpen
 * PendingCaseSelect built from that entry and the shared pending-case states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.CaseItem

internal class CaseItemRow(
    private val items: List<Any>,
    private val pendingCaseId: MutableState<String>,
    private val pendingCase: MutableState<CaseItem?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Elements must be Map.Entry pairs of String to CaseItem, or these casts fail.
        val (key, value) = items[index] as Map.Entry<*, *>
        val id = key as String
        val item = value as CaseItem
        CaseRow(
          case = item,
          onOpen = PendingCaseSelect(id = id, caseItem = item, pendingCaseId = pendingCaseId, pendingCase = pendingCase)
        )
      }
}
