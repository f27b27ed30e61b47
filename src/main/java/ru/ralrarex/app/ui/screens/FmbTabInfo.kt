/*
 * Immutable pair of a navigation route string and its display label.
 */
package ru.ralrarex.app.ui.screens

data class FmbTabInfo(val route: String, val label: String)
