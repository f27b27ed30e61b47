/*
 * Builds a click handler that hides the delete confirmation by setting its flag false.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun HideDeleteConfirmation(confirmDelete: MutableState<Boolean>): () -> Unit = { confirmDelete.value = false }
