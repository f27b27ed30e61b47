/*
 * Packs the screen's editing message, text, pending media and crop index into a no-argument
 * callable that passes them to cancelEditing, so a view can hold the cancel action as a plain
 * function value.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Message

internal class CancelEditingAction(
    private val editingMessage: MutableState<Message?>,
    private val text: MutableState<String>,
    private val pendingMedia: MutableState<List<PendingChatMedia>>,
    private val cropIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        cancelEditing(
            editingMessage = editingMessage,
            text = text,
            pendingMedia = pendingMedia,
            cropIndex = cropIndex,
            )
    }
}
