/*
 * Stores edited text into a name state, either directly or through a returned callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private fun NameChanged(nameState: MutableState<String>, it: String) {
    nameState.value = it
}

internal fun NameChanged(name: MutableState<String>): (String) -> Unit = { name.value = it }
