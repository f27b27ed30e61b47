/*
 * Removes the entry at the captured index from the pending list by assigning a filtered copy.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class RemoveAttachmentAction(
    private val pendingMedia: MutableState<List<PendingChatMedia>>,
    private val index: Int,
    ) : () -> Unit {
    override fun invoke() {
        // An index outside the list matches no element, so the list is left unchanged.
        pendingMedia.value = pendingMedia.value.filterIndexed { i, _ -> i != index }
    }
}
