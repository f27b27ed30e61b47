/*
 * Click handler that sets showPassword to true; nothing here sets it back.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun showPasswordClick(showPassword: MutableState<Boolean>): () -> Unit = { showPassword.value = true }
