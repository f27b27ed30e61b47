package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedScreenLambda6(private val shareQueryState: MutableState<String>) : (String) -> Unit {
    override fun invoke(q: String) {
        // Stores q exactly as passed, replacing the previous query.
        shareQueryState.value = q
    }
}
