/*
 * Binds one pending attachment's index, along with the coroutine scope, context, crop index and
 * busy/error state, into a no-argument callable that passes them all to cropAttachment.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class CropAttachmentAction(
    private val index: Int,
    private val scope: CoroutineScope,
    private val pendingMedia: MutableState<List<PendingChatMedia>>,
    private val cropIndex: MutableState<Int>,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    ) : () -> Unit {
    /**
     * Every call passes the same index captured at construction. How that index is used is up to
     * cropAttachment.
     */
    override fun invoke() {
        cropAttachment(
            scope = scope,
            pendingMedia = pendingMedia,
            cropIndex = cropIndex,
            context = context,
            busy = busy,
            error = error,
            index = index,
        )
    }
}
