/*
 * Sends a pending attachment to the player by setting playerUrl to its local uri, or to its item
 * url when the uri is null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayAttachmentAction(
    private val attachment: PendingChatMedia,
    private val playerUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        playerUrl.value = attachment.uri?.toString() ?: attachment.item.url
    }
}
