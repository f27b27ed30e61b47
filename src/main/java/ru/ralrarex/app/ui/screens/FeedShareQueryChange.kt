package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedShareQueryChange(private val shareQueryState: MutableState<String>) : (String) -> Unit {
    override fun invoke(query: String) {
        // Stores query exactly as passed, replacing the previous query.
        shareQueryState.value = query
    }
}
