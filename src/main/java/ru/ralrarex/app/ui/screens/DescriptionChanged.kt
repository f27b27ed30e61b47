/*
 * Writes new text into a description state, either directly or through a returned callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private fun DescriptionChanged(descriptionState: MutableState<String>, it: String) {
    descriptionState.value = it
}

internal fun DescriptionChanged(description: MutableState<String>): (String) -> Unit = { description.value = it }
