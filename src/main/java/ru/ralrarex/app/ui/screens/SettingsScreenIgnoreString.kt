/*
 * String callback that discards its argument and performs no action whatsoever.
 */
package ru.ralrarex.app.ui.screens

internal val settingsScreenIgnoreString: (String) -> Unit = {}
