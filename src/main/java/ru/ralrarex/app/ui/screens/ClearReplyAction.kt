/*
 * When invoked, drops the pending reply target by setting the shared replyTo state to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.ReplyTo

internal class ClearReplyAction(
    private val replyTo: MutableState<ReplyTo?>,
) : () -> Unit {
    override fun invoke() {
        replyTo.value = null
    }
}
