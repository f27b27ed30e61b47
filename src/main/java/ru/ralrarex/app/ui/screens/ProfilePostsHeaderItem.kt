package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.components.FmbSectionHeader

@Composable
fun LazyItemScope.ProfilePostsHeaderItem(posts: List<Post>) {
    // Counts the profile's posts, like ProfileFilesHeaderItem does for files: "Посты · 2".
    FmbSectionHeader("Посты · ${posts.size}")
}
