/*
 * When invoked, opens a pending attachment's item through openFile, passing along the screen's
 * coroutine scope, context and error state.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class OpenAttachmentAction(
    private val attachment: PendingChatMedia,
    private val scope: CoroutineScope,
    private val context: Context,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        openFile(scope, context, error, attachment.item)
    }
}
