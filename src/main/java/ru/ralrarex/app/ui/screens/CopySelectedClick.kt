/*
 * Wraps copySelected as a no-argument click handler, passing it the message list, the context and
 * the caller's selection state so it can read and change them.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.Message

internal class CopySelectedClick(
    private val messages: List<Message>,
    private val context: Context,
    private val selectedIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        copySelected(messages, context, selectedIds, selectionMode)
    }
}
