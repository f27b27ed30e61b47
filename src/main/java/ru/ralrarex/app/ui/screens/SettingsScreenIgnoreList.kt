/*
 * List callback that ignores its argument and does nothing at all.
 */
package ru.ralrarex.app.ui.screens

internal val settingsScreenIgnoreList: (List<String>) -> Unit = {}
