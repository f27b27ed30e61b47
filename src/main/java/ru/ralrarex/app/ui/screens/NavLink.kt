/*
 * Groups a navigation entry's key, title, subtitle and vector icon into one value.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavLink(val key: String, val title: String, val subtitle: String, val icon: ImageVector)
