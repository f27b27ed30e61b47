/*
 * Builds a click handler that shows the delete confirmation by setting its flag true.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun ShowDeleteConfirmation(confirmDelete: MutableState<Boolean>): () -> Unit = { confirmDelete.value = true }
