/*
 * Factory that returns a new mutable state holding 12 as its initial count.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object VisibleCountInitializer : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(12)
}
