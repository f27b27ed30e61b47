/*
 * Points playerUrl at a pending attachment's local uri, falling back to its item url when the uri
 * is null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ReplayAttachmentAction(
    private val attachment: PendingChatMedia,
    private val playerUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        playerUrl.value = attachment.uri?.toString() ?: attachment.item.url
    }
}
