package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the raw text. Trimming happens only on submit.
 */
private fun DescriptionChanged(descriptionState: MutableState<String>, it: String) {
    descriptionState.value = it
}
