/*
 * Holds one shared composable that shows the SOURCE_URL text in the theme's dim color.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

object ComposableSingletons_CreatePostScreenKt {
    internal val lambda_1: @Composable () -> Unit = { Text(SOURCE_URL, color = FmbColors.dim) }
}
