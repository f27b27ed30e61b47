package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.Composable

internal object PotiScreenLambda18 {
    /**
     * Emits nothing, so the slot it fills stays empty.
     */
    @Composable
    operator fun invoke() {
    }
}
