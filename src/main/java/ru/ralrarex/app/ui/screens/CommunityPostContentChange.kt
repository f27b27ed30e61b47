/*
 * Callback that stores each edited post body string into the shared content state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CommunityPostContentChange(private val contentState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { contentState.value = it }
}
