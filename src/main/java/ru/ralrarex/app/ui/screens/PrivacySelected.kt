/*
 * Builds a click handler that stores the given key as the selected privacy value.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun PrivacySelected(privacy: MutableState<String>, key: String): () -> Unit = { privacy.value = key }
