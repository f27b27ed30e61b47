/*
 * Adds one lazy list item per recent history entry and shows each as a RecentCard with its own
 * open callback; an empty list adds nothing.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import ru.ralrarex.app.ui.poti.PotiHistory

internal class RecentRow(
    private val recent: List<PotiHistory.Entry>,
    private val onOpenRecent: (PotiHistory.Entry) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Item keys are entry ids, so ids must be unique within the list, since Compose rejects
        // duplicate keys.
        scope.items(
            count = recent.size,
            key = { recent[it].id },
            contentType = { null }
        ) { index ->
            val entry = recent[index]
            // Remembered against both the callback and the entry, so the click lambda is rebuilt
            // only when either changes.
            val onOpen = remember(onOpenRecent, entry) { { onOpenRecent(entry) } }
            RecentCard(entry, onOpen)
        }
    }
}
