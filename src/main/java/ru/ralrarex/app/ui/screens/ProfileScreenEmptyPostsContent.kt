package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.ralrarex.app.ui.components.FmbEmpty

// Placeholder item of the profile list when the user has no posts.
internal val ProfileScreenEmptyPostsContent: @Composable LazyItemScope.() -> Unit = {
    FmbEmpty("Постов пока нет")
}
