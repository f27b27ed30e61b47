/*
 * Empty callback for places that need a handler but have nothing to do.
 */
package ru.ralrarex.app.ui.components

internal val ServerSettingsDialogNoop: () -> Unit = {}
