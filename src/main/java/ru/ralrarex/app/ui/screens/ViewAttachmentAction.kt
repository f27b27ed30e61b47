/*
 * Shows a pending attachment in the viewer by setting viewer to its local uri, or to its item url
 * when the uri is null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ViewAttachmentAction(
    private val attachment: PendingChatMedia,
    private val viewer: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        viewer.value = attachment.uri?.toString() ?: attachment.item.url
    }
}
