/*
 * Callback that writes each edited title string into the shared title state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CommunityPostTitleChange(private val titleState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { titleState.value = it }
}
