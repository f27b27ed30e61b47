/*
 * Wraps onLogout in a no-argument click handler that just forwards the call.
 */
package ru.ralrarex.app.ui.screens

internal fun logoutClick(onLogout: () -> Unit): () -> Unit = { onLogout() }
